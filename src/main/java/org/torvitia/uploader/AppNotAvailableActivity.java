/*
 * Shows a non-cancelable alert telling the user the app is unavailable, and closes the activity
 * when Dismiss is pressed.
 */
package org.torvitia.uploader;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public final class AppNotAvailableActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AlertDialog.Builder alertDialogBuilder;

        // The Material dialog theme needs API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Not Available");
        alertDialogBuilder.setMessage("This app is currently not available");
        alertDialogBuilder.setNegativeButton("Dismiss", DismissButtonListener.INSTANCE);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // getButton returns the button only once the dialog is shown, so this comes after show().
        final Button dismissButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Setting the button's own listener replaces the dialog's built-in click handling, which
        // would dismiss the dialog without finishing the activity. Because of that, the dismiss is
        // done here along with finish.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                AppNotAvailableActivity.this.finish();
            }
        });
    }
}
