/*
 * Dialog click listener that does nothing for kinds 0 and 1, which the shared PRIMARY and
 * SECONDARY instances hold.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener PRIMARY = new NoOpDialogListener(0);
    public static final NoOpDialogListener SECONDARY = new NoOpDialogListener(1);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                // Any other kind throws a NullPointerException on click.
                throw null;
        }
    }

    public NoOpDialogListener(int kind) {
        this.kind = kind;
    }
}
