/*
 * Holds process-wide static state and device helpers for the app. onCreate stores the application
 * context in mCtx, and the lazy accessors (preferences, font manager) and most helpers read it, so
 * they need onCreate to have run first or they work with a null context. Preferences back the two
 * device-id methods, which persist generated UUIDs so later calls agree. The rest checks removable
 * storage, reads serial numbers from system properties, detects tablet types and reads or writes
 * the 12/24-hour setting.
 */
package org.torvitia.generic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;

import app.language.LanguageCatalog;

import org.json.JSONException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

@SuppressWarnings("unused")
public class VgrApp extends Application {

    public static boolean mIsVgrTablet;

    public static boolean mIsVgrTabletSet;

    public static boolean mIsHeroTablet;

    public static boolean mIsHeroTabletSet;

    public static Context mCtx;

    public static LanguageCatalog vgrLanguageManager;

    public static FontManager mFontMangerInstance;

    public static Object FONT_MANAGER_LOCK = new Object();

    public static SharedPreferences mPrefs;

    /**
     * The lock makes concurrent first calls build a single FontManager; it is built from mCtx, so
     * a call before onCreate passes a null context.
     */
    public static FontManager getFontManager() {
        synchronized (FONT_MANAGER_LOCK) {
            if (mFontMangerInstance == null) {
                mFontMangerInstance = new FontManager(mCtx);
            }
        }
        return mFontMangerInstance;
    }

    /**
     * Unlike the font manager, this lazy initialisation is unsynchronized; the returned store also
     * holds the ids written by the device-id methods.
     */
    public static SharedPreferences getSharedPreferences() {
        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
        }
        return mPrefs;
    }

    /**
     * Hero devices read sys.serialnumber through reflection, falling back to ril.serialnumber when
     * the first returns the "Error" default, then uppercase the result, so a property "ab12" gives
     * "AB12" and two misses give "ERROR". Any reflection failure leaves "Unknown". Other devices
     * read ro.serialno directly.
     */
    public static String getSerialNumber() {
        String serial = "Unknown";
        if (Device.isHeroGeneric()) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);

                serial = (String) get.invoke(c, "sys.serialnumber", "Error");
                if (serial.equals("Error")) {
                    serial = (String) get.invoke(c, "ril.serialnumber", "Error");
                }

                serial = serial.toUpperCase();
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (ClassNotFoundException cls) {
                cls.printStackTrace();
            }
        } else {
            serial = SystemProperties.get("ro.serialno", "Unknown");
        }
        return serial;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        VgrApp.mCtx = getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns an empty string, not null, when the package lookup fails, whereas getPackageInfo
     * returns null in that case.
     */
    public static String getCurrentAppVersion() {
        String currentVersion = "";

        try {
            PackageInfo pinfo = mCtx.getPackageManager().getPackageInfo(
                    mCtx.getPackageName(), 0);
            currentVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return currentVersion;
    }

    public static Context getVgrAppContext() {
        return mCtx;
    }

    public static LanguageCatalog getVgrLanguageManager()
            throws JSONException {
        if (vgrLanguageManager == null) {
            vgrLanguageManager = new LanguageCatalog();
        }
        return vgrLanguageManager;
    }

    /**
     * Returns true if any removable storage volume is mounted.
     */
    public static boolean checkSdCardAvailability() {
        for (StorageUtils.StorageInfo storageInfo : StorageUtils.getStorageList()) {
            File thisDir = new File(storageInfo.path);
            // Both the removable flag from StorageUtils and the Environment check must hold; the
            // first volume passing both ends the scan.
            if (storageInfo.removable && isNewerSdCardPresent(thisDir)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdCardAvailable() {
        return checkSdCardAvailability();
    }

    /**
     * Before Lollipop no check is made, so any directory counts as a present card. On Lollipop and
     * later the volume state must be MEDIA_MOUNTED and the volume must report itself removable; a
     * path that is not a storage volume throws IllegalArgumentException and yields false.
     */
    public static boolean isNewerSdCardPresent(File dir) {
        boolean sdCardPresent = true;   // Assume okay until failure.
        boolean availableSdCard = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                /* Use the following to check if the sdcard is inserted. The
                 * variable contains a device's storage directory such as
                 * /storage/emulated/0 or /storage/6433-7811 (some long id).
                 */
                String isMounted = Environment.getExternalStorageState(dir);
                sdCardPresent = isMounted.equals(Environment.MEDIA_MOUNTED);
                availableSdCard = Environment.isExternalStorageRemovable(dir);

            } catch (IllegalArgumentException iae) {
                // The path is not a storage volume.
                sdCardPresent = false;
            }
        }
        return availableSdCard && sdCardPresent;
    }

    /**
     * Name-based UUIDs are stable: the same ANDROID_ID always gives the same UUID. A random UUID
     * is used only when the id is missing or blank. The result is stored under "real-uuid", so
     * later calls return the stored value unchanged.
     */
    public static UUID getUuidDeviceIdUsingSharedPrefs() {
        String androidId = getSharedPreferences().getString("real-uuid", "");

        if (androidId == null || androidId.trim().length() == 0) {
            androidId = Settings.Secure.getString(mCtx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID u;
            if (androidId != null && !androidId.trim().isEmpty()) {
                u = UUID.nameUUIDFromBytes(androidId.getBytes());
            } else {
                u = UUID.randomUUID();
            }
            androidId = u.toString();
            getSharedPreferences().edit().putString("real-uuid", androidId).apply();
        }

        // The stored string is parsed back, so a value under "real-uuid" that is not in UUID form
        // makes UUID.fromString throw IllegalArgumentException.
        return UUID.fromString(androidId);
    }

    /**
     * Returns the Android id, falling back to a uuid kept in the shared
     * preferences when the Android id is blank.
     */
    public static String getUniqueDeviceId() {
        String androidId = Settings.Secure.getString(mCtx.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A null ANDROID_ID skips this block and is returned as null; only a blank one falls back
        // to the "uuid" preference. When that preference is also blank, the inner test sees a
        // blank string, so a random UUID is made and stored, and later calls return that stored
        // value.
        if (androidId != null && androidId.trim().length() == 0) {
            androidId = getSharedPreferences().getString("uuid", "");
            if (androidId != null && androidId.trim().length() == 0) {
                UUID u;
                if (!androidId.trim().isEmpty()) {
                    u = UUID.nameUUIDFromBytes(androidId.getBytes());
                } else {
                    u = UUID.randomUUID();
                }
                androidId = u.toString();
                getSharedPreferences().edit().putString("uuid", androidId).apply();
            }
        }

        return androidId;
    }

    /**
     * The first call fixes the answer for the life of the process: the marker file .vgrtablet in
     * the external storage root is checked once, and creating or deleting it later has no effect
     * until the process restarts.
     */
    public static boolean isVgrTablet() {
        // Check if we have checked and cached before.
        if (mIsVgrTabletSet == true) {
            return mIsVgrTablet;
        }
        mIsVgrTabletSet = true;

        String absPathToVgrTabletFle = Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ".vgrtablet";

        File f = new File(absPathToVgrTabletFle);
        if (f.exists()) {
            return (mIsVgrTablet = true);
        } else {
            return (mIsVgrTablet = false);
        }
    }

    /**
     * Unlike isVgrTablet, nothing is cached here; every call asks Device again.
     */
    public static boolean isHeroTablet() {
        return Device.isHeroGeneric();
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo pinfo = null;
        try {
            pinfo = getVgrAppContext().getPackageManager().getPackageInfo(
                    getVgrAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            /* no-op */
        }
        return pinfo;
    }

    public static boolean is24Hour(Context c) {
        return DateFormat.is24HourFormat(c);
    }

    /**
     * Writes the literal "24" or "12" to the system-wide TIME_12_24 setting, so the change reaches
     * every app on the device, not just this one.
     */
    public static void set24Hour(Context c, boolean is24Hour) {
        Settings.System.putString(c.getContentResolver(),
                Settings.System.TIME_12_24, is24Hour ? "24" : "12");
    }
}
