package contract.print

/*
 * The bases the print-template presenters (app.print.presenter) extend: markers over the one
 * presenter base, base.BasePresenter, adding nothing.
 */

abstract class BasePresenter : base.BasePresenter()

abstract class BaseConfigPresenter : base.BasePresenter()

abstract class BaseLabelPresenter : base.BasePresenter()

abstract class BaseModelPresenter : base.BasePresenter()

abstract class BasePreviewPresenter : base.BasePresenter()

abstract class BaseRecordPresenter : base.BasePresenter()

abstract class BaseSettingPresenter : base.BasePresenter()

abstract class BaseTemplatePresenter : base.BasePresenter()
