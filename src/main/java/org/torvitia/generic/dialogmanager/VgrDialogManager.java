package org.torvitia.generic.dialogmanager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Tracks the open dialogs of one activity and mirrors each one's state in shared preferences, so
 * dialogs can be restored after the activity is recreated.
 */
public class VgrDialogManager {
  // ====================================================================================
  // == Class Variables
  // ====================================================================================

  public ArrayList<VgrDialog> dialogs;
  public Activity context;
  public String managerId;

  // ====================================================================================
  // == Methods
  // ====================================================================================

  /**
   * Constructor - Creates a new dialog manager
   * 
   * @param context
   *          The activity the dialogs belong to.
   */
  public VgrDialogManager(Activity context, String managerId) {
    dialogs = new ArrayList<VgrDialog>();
    this.context = context;
    this.managerId = managerId;
  }

  /**
   * Dismiss all dialogs open in dialog manager
   */
  public void dismissAllDialogs() {

    // dismiss all dialogs currently open
    for (VgrDialog dialog : dialogs) {
      dialog.onPause();
      // Clearing the manager first makes the dismiss listener skip onDialogDismissed. The list is
      // then not changed during this loop, and saved states keep isShowing true for
      // recreatePriorState.
      dialog.setDialogManager(null);
      dialog.dismiss();
    }

    // empty the open dialog list
    dialogs.clear();
  }

  public String getManagerId() {
    return managerId;
  }

  /**
   * Callback when a dialog has been dismissed (close button or back)
   * 
   * @param dialog Dialog dismissed
   */
  public void onDialogDismissed(VgrDialog dialog) {

    dialog.onPause();
    VgrDialogState state = dialog.getState();
    state.isShowing = false;
    state.saveState(managerId);
    // isShowing is persisted as false first, so recreatePriorState will not reopen this dialog.
    dialogs.remove(dialog);

  }

  /**
   * Attempt to open a dialog
   * 
   * @param dialogType Namespace and class of the dialog (ie. com.player.nine.PlayerDialogTest)
   * @param dialogId ID of the dialog
   * @param parentDialogId Pass null if the dialog does not reopen a parent dialog on close.
   * @param data Optional data (json serialized)
   * @return VgrDialog instance if the dialog could be created, null on failure
   */
  public VgrDialog openDialog(Class dialogType, String dialogId, String parentDialogId, String data, boolean isShowing) {
    try {
      // save the state to prefs
      VgrDialogState state = VgrDialogState.getState(context, dialogId, managerId);
      // An existing saved state keeps its id and namespace. Only the parent, data and isShowing
      // are replaced.
      if (state == null) {
        state = new VgrDialogState();
        state.context = context;
        state.id = dialogId;
        state.namespace = dialogType.getName();
      }
      state.parentId = parentDialogId;
      state.data = data;
      state.isShowing = isShowing;
      // Saved before construction, because the dialog's constructor reads its state back from
      // preferences.
      state.saveState(managerId);

      // create & add the dialog
      VgrDialog dialog = (VgrDialog) dialogType.getConstructor(Activity.class, String.class, String.class, VgrDialogManager.class).newInstance(context, dialogId, data, this);
      // Any failure here, including reflection errors and show(), is logged and yields null.
      dialog.onResume();
      dialog.show();
      dialogs.add(dialog);
      return dialog;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Attempt to open a dialog
   * 
   * @param dialogType Namespace and class of the dialog (ie. com.player.nine.PlayerDialogTest)
   * @param dialogId ID of the dialog
   * @param parentDialogId Pass null if the dialog does not reopen a parent dialog on close.
   * @param data Optional data (json serialized)
   */
  public void openDialog(String dialogType, String dialogId, String parentDialogId, String data, boolean isShowing) {
    try {
      // Only a missing class removes the saved state. Other failures are left to the Class
      // overload.
      Class dialogClass = Class.forName(dialogType);
      openDialog(dialogClass, dialogId, parentDialogId, data, isShowing);
    } catch (ClassNotFoundException e) {
      // the state can not be read, and cannot be reopened. Remove it
      VgrDialogState.removeState(context, dialogId, managerId);
      e.printStackTrace();
    }
  }

  /**
   * Called on activity creation. If any saved states have isShowing = true, the window has
   * been re-created since the process death of the parent activity. Re-call open dialog then to
   * restore the correct state.
   */
  public void recreatePriorState() {
    ArrayList<VgrDialogState> allStates = VgrDialogState.getAllStates(context, managerId);

    for (VgrDialogState state : allStates) {
      if (state.isShowing) {
        // Each reopen saves the state again, so the entry stays in preferences until the dialog is
        // dismissed.
        openDialog(state.namespace, state.id, state.parentId, state.data, true);
      }
    }
  }

  /**
   * Reads saved states rather than the open list, and compares class names case-insensitively.
   */
  public boolean willShowDialog(Class<?> dialogClass) {
    String namespace = dialogClass.getName();
    boolean willShow = false;
    ArrayList<VgrDialogState> allStates = VgrDialogState.getAllStates(context, managerId);
    for (VgrDialogState state : allStates) {
      if (state.isShowing) {
        if (state.namespace.equalsIgnoreCase(namespace)) {
          willShow = true;
          break;
        }
      }
    }

    return willShow;
  }

}
