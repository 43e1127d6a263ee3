/*
 * A base dialog tied to an activity and a VgrDialogManager, which loads its saved VgrDialogState
 * by id in the constructor. On dismiss it tells the manager, which marks the state as not showing,
 * saves it and drops the dialog from its list; it then hides the soft keyboard. Pressing back
 * dismisses the dialog and reopens its parent from the parent's saved state.
 */
package org.torvitia.generic.dialogmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public abstract class VgrDialog extends Dialog {
	// ====================================================================================
	// == Class Variables
	// ====================================================================================

	public VgrDialogState state;
	public VgrDialogManager dialogManager;
	public Activity baseActivity;

	// ====================================================================================
	// == Methods
	// ====================================================================================

	/**
	 * Constructor - Creates a new dialog
	 */
	public VgrDialog(final Activity context, String id, String data, int theme, VgrDialogManager manager) {
		super(context, theme);
		// The title feature must be requested before any content view is set, so this stays ahead
		// of the setContentView calls in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The manager must not be null, because the state lookup at the end of the constructor
		// calls its getManagerId.
		setDialogManager(manager);
		setBaseActivity(context);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// dismissAllDialogs sets the manager to null before dismissing, so those
				// dismissals skip this callback and leave their saved state unchanged.
				if (getDialogManager() != null) {
					getDialogManager().onDialogDismissed(VgrDialog.this);
				}

				if (getBaseActivity() != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getBaseActivity() != null && getBaseActivity().getCurrentFocus() != null && getBaseActivity().getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
					}
				}
			}
		});

		// find the state
		state = VgrDialogState.getState(context, id, manager.getManagerId());
	}

	public Activity getBaseActivity() {
		return baseActivity;
	}

	public VgrDialogManager getDialogManager() {
		return dialogManager;
	}

	/**
	 * state is null when nothing is saved under this id. openDialog saves the state before
	 * constructing the dialog, so dialogs opened that way have one.
	 */
	public String getId() {
		return state.id;
	}

	public VgrDialogState getState() {
		return state;
	}

	@Override
	public void onBackPressed() {
		VgrDialogState state;
		// The parent is read before dismiss. A missing or unreadable parent entry gives null, and
		// no parent opens.
		state = VgrDialogState.getState(this.getContext(), this.getState().parentId, this.getDialogManager().getManagerId());
		dismiss();
		// reopen the parent dialog, if any
		if (state != null) {
			getDialogManager().openDialog(state.namespace, state.id, state.parentId, state.data, true);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void setBaseActivity(Activity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
	}

	public void setDialogManager(VgrDialogManager dialogManager) {
		this.dialogManager = dialogManager;
	}

	public void setWindowSize(int gravity, int width, int height) {
		Window window = getWindow();
		window.setGravity(gravity);
		window.setLayout(width, height);
	}

}
