package contract.print

import com.melbebex.android.jxc.bean.print.PrintModelBean

/*
 * The views of the print-template screens, one per screen, as the screens implement them; their
 * presenters (app.print.presenter) call these members.
 */

/** The goods-label template editor (GoodsLabelEditActivity; PrintPresenter). */
interface LabelEditView {
    fun onPrintModelLoaded(bean: PrintModelBean?, currentPage: Int)
    fun showMessage(message: String?)
    fun onSaveTemplateSuccess()
    fun onSaveTemplateFailed()
    fun onSaveSucceeded()
    fun onSaveFailed()
}

/** The print-template list (PrintModelActivity; PrintModelPresenter). */
interface PrintModelView {
    fun showPrintModel(printModel: PrintModelBean?)
    fun showError(message: String?, errorCode: Int)
}

/** The label-size picker (SelectPrintLabelSizeActivity; PrintPreviewPresenter). */
interface SelectPrintLabelSizeView {
    fun showTemplates(printModel: PrintModelBean?)
    fun showError(message: String?, errorCode: Int)
}

/** The purchase receipt template editor (PurchaseOrderEditActivity; PrintTemplatePresenter). */
interface PrintTemplateSettingView {
    fun onPrintModelLoaded(printModel: PrintModelBean?)
    fun onLoadError(msg: String?)
    fun onSaveSuccess()
    fun showError(msg: String?)
}

/** The purchase-return receipt template editor (PurchaseOrderReturnEditActivity; PrintLabelPresenter). */
interface PurchaseOrderReturnView {
    fun onPrintModelLoaded(result: PrintModelBean?)
    fun onWarning(result: String?)
    fun onSaveSuccess()
    fun onSaveFailed(msg: String?)
}

/** The sales receipt template editor (SalesOrderEditActivity; PrintSettingPresenter). */
interface SalesOrderEditView {
    fun updatePrintModel(model: PrintModelBean?)
    fun onLoadError(string: String)
    fun onSaveSuccess()
    fun onSaveError(string: String)
}

/** The sales-return receipt template editor (SalesOrderReturnEditActivity; PrintConfigPresenter). */
interface PrintConfigView {
    fun onPrintModelLoaded(printModel: PrintModelBean?)
    fun showMessage(msg: String?)
    fun onSaveSuccess()
    fun onRequestFailed(msg: String?)
}

/** The sales-exchange receipt template editor (SalesExchangeOrderEditActivity; PrintRecordPresenter). */
interface PrintTemplateView {
    fun onPrintModelLoaded(data: PrintModelBean?)
    fun onWarning(warnStr: String?)
    fun onSaveSuccess()
    fun onSaveFailed(failedStr: String?)
}
