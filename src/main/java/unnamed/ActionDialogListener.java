/*
 * Handles a dialog button click: kind 0 runs the positive action and kind 1 the negative action
 * from the DialogCallbacks, then the AlertDialog is dismissed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import app.upload.dialog.callbacks.DialogCallbacks;

public final class ActionDialogListener implements View.OnClickListener {
    public final Object actions;
    public final Object dialog;
    public final int kind;

    @Override
    public final void onClick(View it) {
        AlertDialog dialog;
        switch (this.kind) {
            case 0:
                ((DialogCallbacks) this.actions).positiveAction.invoke();
                dialog = (AlertDialog) this.dialog;
                break;
            case 1:
                ((DialogCallbacks) this.actions).negativeAction.invoke();
                dialog = (AlertDialog) this.dialog;
                break;
            // Any other kind throws a NullPointerException here, so the dialog stays open.
            default:
                throw null;
        }
        // Dismissal comes after the action call, so an action that throws leaves the dialog
        // showing.
        dialog.dismiss();
    }

    public ActionDialogListener(int kind, Object actions, Object dialog) {
        this.kind = kind;
        this.actions = actions;
        this.dialog = dialog;
    }
}
