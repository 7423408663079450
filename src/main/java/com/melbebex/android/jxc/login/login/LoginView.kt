/*
 * Callbacks through which a presenter reports back to the login screen: messages and toasts,
 * update info, a sent code, and login outcomes.
 */
package com.melbebex.android.jxc.login.login

import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.User

interface LoginView {
    fun onNotice(message : String?)
    fun showToast(message : String?)
    fun onUpdateInfo(info: UpdateInfo?)
    fun onSendCodeSuccess()
    fun onLoginSuccess(user: User?)
    fun showErrorToast(message: String?)
    fun onLoginResult(user: User?)
    fun showTipToast(message: String?)
}
