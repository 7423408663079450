package app.goods.mvp

import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 打印模板 View 接口
 */
interface PrintModelView {
    /**
     * 显示打印模板
     */
    fun showModelPrint(model: PrintModelBean?, printType: Int)

    /**
     * 显示模板错误
     */
    fun showModelError(resultInfo: String?)
}
