/*
 * Runs the three server steps of a password reset and passes each answer to RetrievePasswordView.
 * Each call goes through JxcRepository, works on io and answers on the main thread
 * (RxSchedulers.transformer), and hands its subscription to addDisposable. The presenter keeps no
 * state between steps: the user id that verifyCode passes to onUserIdReceived must be put back by
 * the view into the map it gives submitPassword.
 */
package password

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.User
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * Password reset: the SMS code goes to a registered phone (/v2/user/login/appSendMessageForLogin), the code
 * check (/v2/user/login/verifyMessageCode) answers the user id, and the new password is set for that user
 * (/v2/user/login/modifiedPassWord).
 */
class RetrievePasswordPresenter(val view: RetrievePasswordView) : BasePresenter() {

    /**
     * Unlike the other two steps this shows no loading indicator, and a failure's message goes to
     * showMessage rather than a toast.
     */
    fun sendCode(param: Map<String, String>) {
        JxcRepository.instance.sendLoginCode(param)
            .compose(RxSchedulers.transformer())
            .subscribe(object : ApiObserver<BaseResponse<*>>(context) {
                override fun onSubscribed(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<*>?) {
                    view.onSendCodeSuccess()
                }

                override fun onError(msg: String?, errorCode: Int) {
                    view.showMessage(msg)
                }
            })
    }

    /**
     * The loading indicator is shown on subscribe and dismissed in both onSuccess and onError, so
     * each answer clears it.
     */
    fun verifyCode(param: Map<String, Any?>) {
        JxcRepository.instance.verifyMessageCode(param)
            .compose(RxSchedulers.transformer())
            .subscribe(object : ApiObserver<BaseResponse<String>>(context) {
                override fun onSubscribed(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<String>?) {
                    dismissLoading()
                    // The envelope's result is the user id string; when the response or its result
                    // is null, the view gets null as is.
                    view.onUserIdReceived(t?.result)
                }

                override fun onError(msg: String?, errorCode: Int) {
                    dismissLoading()
                    view.showToastMessage(msg)
                }
            })
    }

    fun submitPassword(param: Map<String, Any?>) {
        JxcRepository.instance.modifyPassword(param)
            .compose(RxSchedulers.transformer())
            .subscribe(object : ApiObserver<BaseResponse<User>>(context) {
                override fun onSubscribed(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // The User inside the response is not read; only the fact of success reaches the
                // view.
                override fun onSuccess(t: BaseResponse<User>?) {
                    dismissLoading()
                    view.onResetSuccess()
                }

                override fun onError(msg: String?, errorCode: Int) {
                    dismissLoading()
                    view.showResetError(msg)
                }
            })
    }
}
