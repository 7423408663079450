package base

import android.app.Dialog
import android.content.Context

/** The app's loading dialog (the one BasePresenter.showLoading shows), for screens without a presenter call. */
object LoadingDialog {

    @JvmStatic
    fun create(context: Context, msg: String): Dialog = BasePresenter.createLoadingDialog(context, msg)
}
