/*
 * Empty dialog button listener, shared through one INSTANCE, for buttons that need no action.
 */
package org.torvitia.uploader;

import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {
    public static final DismissButtonListener INSTANCE = new DismissButtonListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
