/*
 * Discovers storage volumes and a data root on the device. getStorageList merges the primary
 * external storage with matching /proc/mounts entries into a list cached in the static volatile
 * field. That list is built under LOCK with a double check, so only one thread fills it, and
 * refreshList drops and rebuilds it. getStoragePath works separately, scanning the mount command's
 * output for a FAT mount that holds a "requiredfiles" directory.
 */
package org.torvitia.generic;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils {

  public static final String TAG = "StorageUtils";

  /**
   * One volume: its mount path, read-only flag, removable flag, and 1-based removable number, or
   * -1 for a non-removable primary volume.
   */
  public static class StorageInfo {
    public final String path;
    public final boolean readonly;
    public final boolean removable;
    public final int number;

    public StorageInfo(String path, boolean readonly, boolean removable, int number) {
      this.path = path;
      this.readonly = readonly;
      this.removable = removable;
      this.number = number;
    }

    /**
     * Non-removable gives "Internal SD card"; removable number 1 gives "SD card" and 2 gives "SD
     * card 2"; read-only appends " (Read only)", as in "SD card 2 (Read only)".
     */
    public String getDisplayName() {
      StringBuilder res = new StringBuilder();
      if (!removable) {
        res.append("Internal SD card");
      } else if (number > 1) {
        res.append("SD card ").append(number);
      } else {
        res.append("SD card");
      }
      if (readonly) {
        res.append(" (Read only)");
      }
      return res.toString();
    }
  }

  public static final Object LOCK = new Object();

  /**
   * Gets the storage list.
   * The list is cached until {@link #refreshList()} is called.
   * @return the storage list
   */
  public static List<StorageInfo> getStorageList() {
    // The unlocked check skips locking once the cache exists; the second check under LOCK stops a
    // thread that waited from rebuilding it.
    if (list == null) {
      synchronized (LOCK) {
        if (StorageUtils.list != null) return StorageUtils.list;
        // Filled locally and published only once complete.
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_removable = Environment.isExternalStorageRemovable();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED) || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        HashSet<String> paths = new HashSet<String>();
        HashSet<String> uniqueDiskStrings = new HashSet<String>();

        int cur_removable_number = 1;

        if (def_path_available) {
          paths.add(def_path);
          // The primary volume is listed first, and only when mounted read-write or read-only; if
          // removable it takes number 1, so later removable volumes start at 2.
          list.add(0, new StorageInfo(def_path, def_path_readonly, def_path_removable, def_path_removable ? cur_removable_number++ : -1));
        }


        BufferedReader buf_reader = null;
        String strMountsLinePartType = "vfat";
        String strMountsLinePartSecondaryType = "/mnt";
        String strMountsLinePartSecondaryTypeStorage = "/storage";
        try {
          try {
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = buf_reader.readLine()) != null) {
              // This substring test is a loose pre-filter; the checks below decide which lines are
              // kept.
              if (line.contains(strMountsLinePartType) ||
                      line.contains(strMountsLinePartSecondaryType) ||
                      line.contains(strMountsLinePartSecondaryTypeStorage) ||
                      line.toLowerCase().contains("sdcard")
                ) {
                // A mount line is device, mount point, filesystem type and comma-separated
                // options; the type is skipped, and "ro" among the options marks the volume
                // read-only.
                StringTokenizer tokens = new StringTokenizer(line, " ");
                String device = tokens.nextToken();
                String mount_point = tokens.nextToken();
                if (paths.contains(mount_point)) {
                  continue;
                }
                tokens.nextToken();
                List<String> flags = Arrays.asList(tokens.nextToken().split(","));
                boolean readonly = flags.contains("ro");

                // Block devices under /dev/block/vold count as removable unless the line names
                // /mnt/secure, /mnt/asec, /mnt/obb, /dev/mapper or tmpfs; each device is listed
                // once, at its first existing mount point.
                if (line.contains("/dev/block/vold")) {
                  if (!line.contains("/mnt/secure")
                          && !line.contains("/mnt/asec")
                          && !line.contains("/mnt/obb")
                          && !line.contains("/dev/mapper")
                          && !line.contains("tmpfs")) {
                    if (!new File(mount_point).exists()) {
                      continue;
                    }
                    if (!uniqueDiskStrings.contains(device)) {
                      uniqueDiskStrings.add(device);
                      paths.add(mount_point);
                      list.add(new StorageInfo(mount_point, readonly, true, cur_removable_number++));
                    }

                  }

                } else if (new File(mount_point).exists()
                        && (mount_point.contains("storage")
                        || mount_point.toLowerCase().contains("sdcard"))
                        && !uniqueDiskStrings.contains(device)
                        && !line.contains("tmpfs")
                  ) {
                  // An existing mount under "storage" or "sdcard" is added once per device, and
                  // never for tmpfs.
                  uniqueDiskStrings.add(device);
                  paths.add(mount_point);
                  list.add(new StorageInfo(mount_point, readonly, true, cur_removable_number++));
                }
              }
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } finally {
          if (buf_reader != null) {
            try {
              buf_reader.close();
            } catch (IOException e) {
            }
          }
        }
        // Publishing only the finished list means unlocked readers of the volatile field never see
        // a partial one.
        StorageUtils.list = list;
      }
    }
    // Returns the shared cached instance, so a list a caller holds is emptied in place by a later
    // refreshList.
    return list;
  }

  /**
   * Gets the storage path.
   * Looks for a "requiredfiles" directory on the FAT mounts and falls back to the first candidate.
   *
   * @return the storage path
   */
  public static String getStoragePath() {
    // For a line whose second field is /mnt/ext and which contains "fat" (vfat also matches), the
    // candidate is /mnt/ext/requiredfiles; the first candidate that exists as a directory is
    // returned. Lines containing "secure" or "asec" are ignored.
    boolean isNeededFile = false;
    String path = null;
    // Candidates are recorded in scan order so the first one can serve as the fallback.
    String[] paths = new String[10];
    int count = 0;
    Process proc = null;
    try {
      Runtime runtime = Runtime.getRuntime();
      proc = runtime.exec("mount");
      InputStream is = proc.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      String line;
      BufferedReader br = new BufferedReader(isr);
      while ((line = br.readLine()) != null) {
        String candidate = "";
        if (line.contains("secure")) continue;
        if (line.contains("asec")) continue;

        if (line.contains("fat")) {
          String[] pars = line.split(" ");
          int number = 1;
          if (pars != null && pars.length > number) {
            candidate += pars[number];
            candidate += "/requiredfiles";
            paths[count] = candidate;
            count++;
            File f = new File(candidate);

            if (f.exists() && f.isDirectory()) {
              path = candidate;
              isNeededFile = true;
              break;
            }
            isNeededFile = false;

          }
        }

      }
    } catch (Exception e) {
      // Any failure returns path as set so far, which is null unless a directory was already
      // found.
      return path;
    } finally {
      // Destroying the process also closes its streams.
      if (proc != null) proc.destroy();
    }

    if (isNeededFile) return path;
    // With no match, the first FAT candidate is returned even though it was not found as a
    // directory, or null when no FAT line was seen.
    if (!isNeededFile) return paths[0];
    return path;
  }

  /**
   * Clears and nulls the cache under LOCK so getStorageList must rebuild it, then rebuilds it
   * immediately.
   */
  public static void refreshList() {
    if (list != null) {
      synchronized (LOCK) {
        list.clear();
        list = null;
      }
    }
    getStorageList();
  }

  public static volatile List<StorageInfo> list = null;
}
