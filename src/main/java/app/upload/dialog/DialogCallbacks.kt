package app.upload.dialog

import android.app.Activity

/**
 * What a dialog's positive button does; the activity that shows the dialog sets it.
 */
class DialogCallbacks(activity: Activity) {
    var onPositiveClick: (() -> Unit)? = null
}
