package password

/**
 * The password-reset screen (RetrievePasswordActivity): step one sends and checks the SMS code of a registered
 * phone, step two sets the new password for the user id the check answered.
 */
interface RetrievePasswordView {
    fun showMessage(message: String?)

    fun showToastMessage(message: String?)

    fun showResetError(msg: String?)

    fun onSendCodeSuccess()

    fun onUserIdReceived(userId: String?)

    fun onResetSuccess()
}
