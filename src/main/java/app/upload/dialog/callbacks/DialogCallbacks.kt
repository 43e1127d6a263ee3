package app.upload.dialog.callbacks

/**
 * The actions of a dialog's positive and negative buttons, run by ActionDialogListener.
 */
class DialogCallbacks(@JvmField val positiveAction: () -> Unit, @JvmField val negativeAction: () -> Unit)
