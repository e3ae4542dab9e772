package app.mvi

/**
 * The state that a screen shows, held by a [BaseViewModel]. Written from its callers: the
 * screens' state classes implement it (the device configuration's state names it
 * `mvi.CustomMessageSender`), MviBaseFragment collects it.
 */
interface ViewState
