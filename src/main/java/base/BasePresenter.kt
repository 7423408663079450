/*
 * Holds the context assigned by the owning screen, a lazily created CompositeDisposable, and at
 * most one loading dialog. Screens set mContext right after creating the presenter, so showLoading
 * must not be called before that. The various show, hide and add aliases forward to showLoading,
 * dismissLoading and addDisposable. release disposes every tracked subscription and dismisses the
 * dialog.
 */
package base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import res.LayoutIds
import res.ViewIds

abstract class BasePresenter {
    /**
     * Stays null until the first addDisposable call.
     */
    private var disposables : CompositeDisposable? = null
    lateinit var mContext: Context
    val context: Context @JvmName("context") get() = mContext
    private var loadingDialog: Dialog? = null

    fun getContext(): Context = mContext

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun hideLoading() = dismissLoading()

    fun hideProgress() = dismissLoading()

    fun hideLoadingProgress() = dismissLoading()

    fun closeProgress() = dismissLoading()

    fun showLoading() {
        // Each call dismisses any earlier dialog, builds a new one and keeps it for dismissLoading.
        loadingDialog?.dismiss()
        loadingDialog = createLoadingDialog(mContext, "")
        loadingDialog?.show()
    }

    fun showProgress() = showLoading()

    fun showLoadingProgress() = showLoading()

    fun openProgress() = showLoading()

    fun addDisposable(disposable: Disposable) {
        if(disposables == null) {
            disposables = CompositeDisposable()
        }
        // After release the composite is disposed but kept, so RxJava disposes any disposable
        // added later at once.
        disposables?.add(disposable)
    }

    fun trackDisposable(disposable: Disposable) = addDisposable(disposable)

    fun attachDisposable(disposable: Disposable) = addDisposable(disposable)

    fun bindDisposable(disposable: Disposable) = addDisposable(disposable)

    fun release() {
        // The isDisposed check makes repeated release calls, such as one on pause followed by one
        // on destroy, skip disposal.
        if(disposables != null && !disposables!!.isDisposed) {
            disposables?.dispose()
        }
        dismissLoading()
    }

    companion object {
        @SuppressLint("InflateParams")
        fun createLoadingDialog(context: Context, msg: String): Dialog {
            val view = LayoutInflater.from(context).inflate(LayoutIds.loadingDialog, null)
            val layout = view.findViewById<LinearLayout>(ViewIds.loadingLayout)
            val dialog = Dialog(context)
            // Back can cancel the dialog, but touches outside it cannot; the background is dimmed
            // to half.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(layout)
            val window: Window? = dialog.window

            window?.setDimAmount(0.5f)
            return dialog
        }
    }
}
