/*
 * Abstract subclass of BasePresenter that declares no members of its own.
 */
package com.melbebex.android.jxc.login.login

import base.BasePresenter

abstract class LoginBase: BasePresenter() {

}
