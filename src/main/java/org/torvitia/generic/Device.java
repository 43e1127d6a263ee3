package org.torvitia.generic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class Device {
    /**
     * Each check is computed once per process and then served from these static fields.
     */
    public static boolean mIsSwTabletSet = false;
    public static boolean mIsSwTablet = false;

    public static boolean isAgapaoLauncherCheckInit = false;
    public static boolean isAgapaoLauncherInstalled = false;
    /**
     * Build numbers compared against Build.VERSION.INCREMENTAL. Agapao One gets P2P from 601 and
     * Agapao Two from 1051.
     */
    public static final int SFS_OS_VERSION           =  140;
    public static final int IMG_OS_VERSION           =  601;
    public static final int A2_P2P_OS_VERSION        = 1051;
    public static final int P2P_OS_VERSION           = IMG_OS_VERSION;

    /**
     * The first call's answer is cached and returned for every later call, whatever name is
     * passed. Callers here all pass the launcher package name.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (!isAgapaoLauncherCheckInit) {
            List<ApplicationInfo> packages;

            PackageManager pm = VgrApp.getVgrAppContext().getPackageManager();

            packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if(packageInfo.packageName.equals(packageName)) {
                    isAgapaoLauncherInstalled = true;
                    break;
                }
            }
            isAgapaoLauncherCheckInit = true;
        }
        return isAgapaoLauncherInstalled;
    }

    /**
     * Test if this Tablet is a SW-Tablet.
     */
    public static boolean isSwTablet() {
        if (mIsSwTabletSet == false) {
            mIsSwTabletSet = true;

            // A ".swtablet" marker file at the root of external storage identifies this kind of
            // tablet.
            File mountPoint = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File swTabletFileTag = new File(mountPoint + File.separator + ".swtablet");
            mIsSwTablet = swTabletFileTag.exists();
        }
        return mIsSwTablet;
    }

    public static boolean isAgapaoOneTablet() {
        return Build.MANUFACTURER.equals("Voice of God Recordings") &&
                Build.MODEL.equals("Agapao Tablet") &&
                ! Build.ID.endsWith("A");
    }

    public static boolean isAgapaoTwoTablet() {
        return Build.MANUFACTURER.equals("Voice of God Recordings") &&
                Build.MODEL.equals("Agapao Tablet") &&
                Build.ID.endsWith("A");
    }

    public static boolean isHeroOneTablet() {
        return Build.MANUFACTURER.equals("samsung") &&
                Build.MODEL.equals("SM-T350") &&
                Device.isPackageInstalled("org.torvitia.tablet.launcher");
    }

    public static boolean isHeroTwoTablet() {
        return Build.MANUFACTURER.equals("samsung") &&
                (Build.MODEL.equals("SM-T290") || Build.MODEL.equals("SM-T380")) &&
                Device.isPackageInstalled("org.torvitia.tablet.launcher");
    }

    public static boolean isAgapaoGeneric() {
        return isAgapaoOneTablet() || isAgapaoTwoTablet();
    }

    public static boolean isHeroGeneric() {
        return isHeroOneTablet() || isHeroTwoTablet();
    }

    /**
     * Determine if this tablet was manufactured in-house.
     * - Tablets manufactured in-house have the device manufacturer set to the following value
     */
    public static boolean isVgrManufacturedTablet() {
        return Build.MANUFACTURER.equals("Voice of God Recordings");
    }

    /**
     * Determine if this tablet was provisioned in-house, even if it was not manufactured in-house.
     */
    public static boolean isVgrProvisionedTablet() {
        return isHeroGeneric() || isAgapaoGeneric() || isSwTablet();
    }

    /**
     * Determine if firmware installations/updates are available for this particular device
     */
    public static boolean isFirmwareInstallAvailable() {
        // Integer.parseInt throws NumberFormatException if INCREMENTAL is not purely numeric, so
        // it is read only on Agapao tablets, as the other build number checks do.
        return isAgapaoGeneric() && Integer.parseInt(Build.VERSION.INCREMENTAL) >= IMG_OS_VERSION;
    }

    /**
     * Determine if this device is an agapao engineering build.
     */
    public static boolean isAgapaoEngineeringBuild() {
        return Build.TYPE.equals("eng") && isAgapaoGeneric();
    }

    public static boolean isP2pAvailable() {
        if(isAgapaoOneTablet()) {
            return Integer.parseInt(Build.VERSION.INCREMENTAL) >= P2P_OS_VERSION;
        }
        else if (isAgapaoTwoTablet()) {
            return Integer.parseInt(Build.VERSION.INCREMENTAL) >= A2_P2P_OS_VERSION;
        }
        // P2P for other devices does not have built in limitations
        return true;
    }

    /**
     * Check if filesystem is mounted Read Only.
     */
    public static boolean isSystemMountedReadOnly() {
        // Returns true on every device except Agapao One. Agapao One reports true only on build
        // 140 exactly.
        return ! isAgapaoOneTablet() || Integer.parseInt(Build.VERSION.INCREMENTAL) == SFS_OS_VERSION;
    }
}
