package contract

/** Marker base of PrintDataPresenter; the work is in base.BasePresenter. */
abstract class BasePresenter : base.BasePresenter()
