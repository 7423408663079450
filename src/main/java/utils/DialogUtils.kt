package utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.R

/** Dialogs shared by screens. */
object DialogUtils {

    /**
     * The "login expired, sign in again" notice shown on the login screen after a forced logout.
     * The caller adds the button and shows it; null when the activity is already finishing.
     */
    @JvmStatic
    fun createLoginExpiredDialog(activity: Activity): AlertDialog? {
        if (activity.isFinishing) return null
        return AlertDialog.Builder(activity)
            .setTitle(R.string.login_expired_title)
            .setMessage(R.string.login_expired_message)
            .setCancelable(false)
            .create()
    }
}
