package org.torvitia.generic.dialogmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Each instance of the dialog manager writes to the shared prefs with a manager prefix.
 * 
 *  VgrDialogState-[managerId].[dialogId]
 * 
 *  The manager prefix ensures a dialog of each id only relates to its own manager.
 *
 */
public class VgrDialogState {

	public static final String TAG = "VgrDialogState";

	public Context context;
	public String id;
	public String namespace;
	public String data;
	public boolean isShowing;
	public String parentId;

	// ====================================================================================
	// == Public Methods
	// ====================================================================================

	/**
	 * @return List of all current dialog states saved
	 */
	public static ArrayList<VgrDialogState> getAllStates(Context context, String managerId) {
		ArrayList<VgrDialogState> states = new ArrayList<VgrDialogState>();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> allPrefs = null;
		allPrefs = prefs.getAll();
		for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
			String key = entry.getKey();
			// Keys look like VgrDialogState-main.settings for manager "main" and dialog
			// "settings". Entries that fail to parse are skipped.
			if (key.startsWith("VgrDialogState-" + managerId + ".")) {
				// Every matching preference value is expected to be a string.
				VgrDialogState state = getStateFromJson(context, (String) entry.getValue());
				if (state != null) {
					states.add(state);
				}
			}
		}

		return states;
	}

	/**
	 * Get the state of a dialog
	 */
	public static VgrDialogState getState(Context context, String id, String managerId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key does not parse, so getState returns null.
		String value = prefs.getString("VgrDialogState-" + managerId + "." + id, "");
		return getStateFromJson(context, value);
	}

	/**
	 * Read the full state of a dialog from a json string
	 */
	public static VgrDialogState getStateFromJson(Context context, String jsonState) {
		VgrDialogState state = null;

		// Malformed JSON or a missing id, namespace or isShowing returns null. parentId and data are
		// left out of the JSON when null (JSONObject.put drops null values), so they read back as null.
		try {
			state = new VgrDialogState();
			state.context = context;

			JSONObject object = new JSONObject(jsonState);
			state.id = object.getString("id");
			state.namespace = object.getString("namespace");
			state.parentId = object.optString("parentId", null);
			state.data = object.optString("data", null);
			state.isShowing = object.getBoolean("isShowing");
		} catch (JSONException e) {
			e.printStackTrace();
			state = null;
		}

		return state;
	}

	public static void removeState(Context context, String id, String managerId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit blocks until the removal is written to storage.
		prefs.edit().remove("VgrDialogState-" + managerId + "." + id).commit();

	}

	/**
	 * Save the dialog state as json in the prefs
	 */
	public void saveState(String managerId) {
		try {

			JSONObject object = new JSONObject();
			object.put("id", id);
			object.put("namespace", namespace);
			object.put("parentId", parentId);
			object.put("data", data);
			object.put("isShowing", isShowing);

			// write the dialog state to prefs
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// commit blocks until written, so a following getState or getAllStates sees the new
			// value.
			prefs.edit().putString("VgrDialogState-" + managerId + "." + id, object.toString()).commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
