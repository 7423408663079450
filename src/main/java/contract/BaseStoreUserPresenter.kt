package contract

import base.BasePresenter

/** Marker base of StoreUserPresenter; the work is in base.BasePresenter. */
abstract class BaseStoreUserPresenter : BasePresenter()
