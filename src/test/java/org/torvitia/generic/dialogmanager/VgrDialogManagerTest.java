/*
 * Tests how VgrDialogManager saves and restores dialog state under Robolectric. Each dialog's
 * state is stored by dialog id and by the manager's name. A second manager with the same name,
 * built on a fresh activity, therefore plays the recreated activity. The tests open dialogs and
 * idle the main looper so pending work finishes. They then check which dialogs come back, with
 * what parent and data, and what stored state remains.
 */
package org.torvitia.generic.dialogmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VgrDialogManagerTest {

	/**
	 * Minimal concrete dialog the manager can build from its class; it passes 0 as the fourth
	 * super argument.
	 */
	public static class TestDialog extends VgrDialog {
		public TestDialog(Activity context, String id, String data, VgrDialogManager manager) {
			super(context, id, data, 0, manager);
		}
	}

	/**
	 * Each call builds a new, fully set-up activity.
	 */
	static Activity newActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openDialogsAreRestoredInARecreatedActivity() {
		VgrDialogManager manager = new VgrDialogManager(newActivity(), "main");
		manager.openDialog(TestDialog.class, "root", null, null, true);
		manager.openDialog(TestDialog.class, "child", "root", "{\"page\":2}", true);
		// dismissAllDialogs closes the windows but keeps them saved as showing, unlike dismiss(),
		// so both dialogs come back below.
		manager.dismissAllDialogs();
		idle();

		VgrDialogManager recreated = new VgrDialogManager(newActivity(), "main");
		recreated.recreatePriorState();
		assertEquals(2, recreated.dialogs.size());
		for (VgrDialog dialog : recreated.dialogs) {
			assertTrue(dialog.isShowing());
			VgrDialogState state = dialog.getState();
			// Only the child keeps a parent id and data; root was opened with neither.
			assertEquals(dialog.getId().equals("child") ? "root" : null, state.parentId);
			assertEquals(dialog.getId().equals("child") ? "{\"page\":2}" : null, state.data);
		}
	}

	@Test
	public void backOnAChildReopensItsParent() {
		Activity activity = newActivity();
		VgrDialogManager manager = new VgrDialogManager(activity, "main");
		// Root is dismissed right after opening, yet its saved data "r" survives and is used when
		// back reopens it.
		manager.openDialog(TestDialog.class, "root", null, "r", true).dismiss();
		VgrDialog child = manager.openDialog(TestDialog.class, "child", "root", null, true);
		idle();

		child.onBackPressed();
		idle();
		assertFalse(child.isShowing());
		assertFalse(VgrDialogState.getState(activity, "child", "main").isShowing);
		// The closed child leaves the manager's list, so only the reopened root remains.
		assertEquals(1, manager.dialogs.size());
		VgrDialog root = manager.dialogs.get(0);
		assertEquals("root", root.getId());
		assertEquals("r", root.getState().data);
		assertTrue(root.isShowing());
		assertTrue(VgrDialogState.getState(activity, "root", "main").isShowing);
	}

	// Rules restoring rests on: a dismissed dialog stays closed, a manager restores only its own
	// dialogs, a dialog whose class is gone is forgotten.
	@Test
	public void restoreSkipsDismissedForeignAndUnknownDialogs() {
		Activity activity = newActivity();
		VgrDialogManager manager = new VgrDialogManager(activity, "main");
		manager.openDialog(TestDialog.class, "closed", null, null, true).dismiss();
		// Same activity but manager "main2", so "main" must not restore this state.
		new VgrDialogManager(activity, "main2").openDialog(TestDialog.class, "other", null, null, true);
		VgrDialogState gone = new VgrDialogState();
		gone.context = activity;
		gone.id = "gone";
		// namespace holds a class name that cannot be loaded.
		gone.namespace = "org.example.NoSuchDialog";
		gone.isShowing = true;
		gone.saveState("main");
		idle();

		VgrDialogManager recreated = new VgrDialogManager(newActivity(), "main");
		recreated.recreatePriorState();
		assertTrue(recreated.dialogs.isEmpty());
		// Restoring deletes the stored state of the unloadable dialog rather than just skipping
		// it.
		assertNull(VgrDialogState.getState(activity, "gone", "main"));
		assertFalse(recreated.willShowDialog(TestDialog.class));
	}
}
