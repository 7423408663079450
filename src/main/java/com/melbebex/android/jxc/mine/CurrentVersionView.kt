/*
 * Callbacks that CurrentVersionPresenter uses to deliver update-check results to its screen.
 */
package com.melbebex.android.jxc.mine

import com.melbebex.android.jxc.bean.UpdateInfo

interface CurrentVersionView {
    fun showErrorMessage(message: String?)
    fun showUpdateInfo(info: UpdateInfo?)
}
