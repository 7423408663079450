package contract.purchase

import com.melbebex.android.jxc.bean.vip.NewPayInfo

interface VipPayView{

    /**
     * payInfos is null when the answer holds none, and errors carry only a message, without a code.
     */
    fun showPayInfos(payInfos: List<NewPayInfo>?)

    fun showPayError(msg: String?)
}
