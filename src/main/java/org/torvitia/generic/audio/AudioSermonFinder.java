/*
 * Keeps a cache of installed .m4a sermon recordings, keyed by lowercase language code plus date
 * code, built by scanning a set of root folders. The roots are worked out once at class load from
 * the device type and mounted storage. They can grow through addRoot, addRoots and
 * updateAudioSermons, each of which forces a full rescan when a new path arrives. Lookups go
 * through loadAudioSermons, which rebuilds the cache when it is empty or older than three minutes.
 * Each scan walks every root, parses file names into AudioSermonFile records, keeps the highest
 * version per key and drops roots that yield no matching files.
 */
package org.torvitia.generic.audio;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torvitia.generic.Device;
import org.torvitia.generic.FileUtils;
import org.torvitia.generic.data.AudioSermonFile;

/** Singleton that finds audio files on the system */
public class AudioSermonFinder {

    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 3 = 180000, three minutes, after which a lookup
     * triggers a rescan.
     */
    public static final int AUDIO_FIND_INTERVAL = 1000 * 60 * 3;
    public static AudioSermonFinder _instance = new AudioSermonFinder();
    /**
     * Scan roots, keyed by absolute path so the same folder found twice is stored once; being a
     * ConcurrentHashMap, it tolerates a root being removed while a scan iterates over it.
     */
    public static Map<String, File> roots = initRoots();
    public static Map<String, File> getAudioRoots() {
        return roots;
    }
    /**
     * Guards listing a root's files together with removing that root when the listing is empty.
     */
    public static Object lock = new Object();

    public static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     * Returns a Map of all storage locations on device: the primary external storage and
     * every entry of the SECONDARY_STORAGE environment variable.
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>(10);

        // The primary external storage is always present under the key sdCard.
        map.put(SD_CARD, Environment.getExternalStorageDirectory());

        // devices may list further storages in the SECONDARY_STORAGE environment variable,
        // separated by ':'
        final String rawSecondaryStoragesStr = System.getenv(ENV_SECONDARY_STORAGE);
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr) && rawSecondaryStoragesStr != null) {
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(":");
            for (int i = 0; i < rawSecondaryStorages.length; i++) {
                final String mountpoint = rawSecondaryStorages[i];
                // The first entry gets the plain label externalSdCard, later ones a numbered
                // suffix: index 1 gives externalSdCard_1, index 2 gives externalSdCard_2.
                final String label = EXTERNAL_SD_CARD + String.format(i == 0 ? "" : "_%d", i);
                map.put(label, new File(mountpoint));
            }
        }

        return map;
    }

    /**
     * Builds the scan roots for this device: a fixed MessageM4A folder on either Agapao tablet
     * model, otherwise MessageM4A folders under /storage volumes and, except on generic Hero or
     * Agapao devices, under each location from getAllStorageLocations.
     */
    public static Map<String, File> initRoots() {

        Map<String, File> roots = new ConcurrentHashMap<>();
        if (Device.isAgapaoOneTablet()) {
            File messageM4A = new File(Environment.getExternalStorageDirectory(),
                    "MessageM4A");
            roots.put(messageM4A.getAbsolutePath(), messageM4A);
        } else if (Device.isAgapaoTwoTablet()) {
            File message2M4A = new File("/storage/data/MessageM4A");
            roots.put(message2M4A.getAbsolutePath(), message2M4A);
        } else {
            // look through the storage volumes mounted under "/storage"
            File storageRoot = new File("/storage");
            File[] deviceRoots;
            // listFiles returns null when the directory cannot be read, so the assignment is
            // checked before iterating.
            if (storageRoot.exists() && (deviceRoots = storageRoot.listFiles()) != null) {
                for (File deviceRoot : deviceRoots) {
                    // use regular expression to check the structure of the folder names first
                    boolean isFolderNameStandard =
                        deviceRoot.isDirectory() &&
                        deviceRoot.getName().matches("[0-9a-fA-F]{4}-[0-9a-fA-F]{4}");
                    // then we check whether there is a "MessageM4A" folder under that folder
                    // or not
                    boolean found = new File(deviceRoot, "MessageM4A").exists();

                    // Only directories named like a storage volume ID, four hex digits, a dash and
                    // four more (for example 1A2B-3C4D), that hold a MessageM4A folder become
                    // roots.
                    if (isFolderNameStandard && found) {
                        deviceRoot = new File(deviceRoot, "MessageM4A");
                        roots.put(deviceRoot.getAbsolutePath(), deviceRoot);
                    }
                }
            }

            // Generic Hero and Agapao devices rely on the /storage scan alone.
            if (!(Device.isHeroGeneric() || Device.isAgapaoGeneric())) {
                // also check every known storage location for a MessageM4A folder
                for (File location : getAllStorageLocations().values()) {
                    File deviceRoot = new File(location, "MessageM4A");
                    if (deviceRoot.exists() && deviceRoot.isDirectory()) {
                        roots.put(deviceRoot.getAbsolutePath(), deviceRoot);
                    }
                }

            }

        }
        return roots;
    }

    public static AudioSermonFinder getInstance() {
        return _instance;
    }

    /**
     * Adds an existing folder as a root and, only if its path was new, forces a full rescan; null
     * or missing folders are ignored.
     */
    public void addRoot(File dir) {
        if (dir == null) return;
        if (dir.exists()) {
            String path = dir.getAbsolutePath();
            if (!roots.containsKey(path)) {
                roots.put(path, dir);
                loadAudioSermons(true);
            }
        }
    }

    /**
     * Batch form of addRoot that rescans at most once, after all new existing folders have been
     * added.
     */
    public void addRoots(List<File> dirs) {
        if (dirs == null) return;
        boolean rebuild = false;
        for (File dir : dirs) {
            if (dir.exists()) {
                String path = dir.getAbsolutePath();
                if (!roots.containsKey(path)) {
                    roots.put(path, dir);
                    rebuild = true;
                }
            }
        }
        if (rebuild) {
            loadAudioSermons(true);
        }
    }

    /**
     * A folder that no longer exists is left in the roots.
     */
    private void removeRoot(File dir) {
        if (dir == null) return;
        if (dir.exists()) {
            roots.remove(dir.getAbsolutePath());
        }
    }

    /*
     * --------------------------------------------------------------------------------------
     *
     * Lookup of the installed audio sermons.
     *
     */

    public ConcurrentHashMap<String, AudioSermonFile> installedAudioSermons = new ConcurrentHashMap<>();
    /**
     * Time of the last rescan in epoch milliseconds; zero makes the first age check exceed the
     * interval.
     */
    public long lastInstalledAudioSermonsUpdate = 0;

    /**
     * Localized helper method to get a fresh listing of all the audio files on the file system (at the time).
     *
     * @param root  Absolute path to folder.
     * @param files the map to add the found files to
     * @return the given map, keyed by language and date code
     * @see AudioSermonFinder#getAudioRoots()
     */
    private ConcurrentHashMap<String, AudioSermonFile> getInstalledAudioSermons(File root, ConcurrentHashMap<String, AudioSermonFile> files) {
        if (root.exists()) {
            ArrayList<File> fileList;

            synchronized(lock) {
                fileList = new ArrayList<>();

                // Fills fileList with files under root that the filter accepts: names ending in
                // .m4a that contain no '['.
                FileUtils.getAllMatchingFiles(root, fileList, (dir, name) -> name.endsWith(".m4a") && !name.contains("["));

                // A root with no matching files is dropped, so later scans skip it until it is
                // added again.
                if(fileList.size() == 0) {
                    removeRoot(root);
                }
            }

            for(File f : fileList){
                AudioSermonFile sermon = getAudioSermonFile(f);
                if (sermon != null) {
                    // One file per language+date key: a new key is stored, an existing one is
                    // replaced only by a strictly higher version, so on equal versions the first
                    // file found wins.
                    if (!files.containsKey(sermon.getLanguage() + sermon.getDateCode()) ||
                            (sermon.getVersion() > files.get(sermon.getLanguage() + sermon.getDateCode()).getVersion())) {
                        files.remove(sermon.getLanguage() + sermon.getDateCode());
                        files.put(sermon.getLanguage() + sermon.getDateCode(), sermon);
                    }
                }
            }
        }
        return files;
    }

    /** Parses the file name into an AudioSermonFile, or returns null if the name doesn't fit */
    private AudioSermonFile getAudioSermonFile(File f) {

        AudioSermonFile sermon = new AudioSermonFile();
        sermon.setPath(f.getAbsolutePath());
        String title = f.getName();

        // The name is split on single spaces; fewer than three tokens or any ']' in the name
        // rejects the file.
        String[] tokens = title.split(" ");
        if (tokens.length < 3 || title.contains("]")) {
            return null;
        }
        int start = 2;

        // Language prefix with a version token, e.g. "ENG47-0412 v2 Faith Is X.m4a" gives date
        // code 47-0412 (token 0 after its first three letters), language eng, version 2 from the
        // digits of "v2", and a title starting at token 2.
        if (title.matches("[A-Z]{3}\\d{2}-\\d{4}[^ ]* v\\d+ .*")) {
            sermon.setDateCode(tokens[0].substring(3, tokens[0].length()).toLowerCase());
            sermon.setLanguage(title.substring(0, 3).toLowerCase());
            sermon.setVersion(Integer.parseInt(tokens[1].replaceAll("\\D+", "")));
        } else if (title.matches("[A-Z]{3}\\d{2}-\\d{4}.*")) {
            sermon.setDateCode(tokens[0].substring(3, tokens[0].length()).toLowerCase());
            sermon.setLanguage(title.substring(0, 3).toLowerCase());
            sermon.setVersion(1);
            start = 1;
        } else if (title.matches("\\d{2}-\\d{4}[^ ]* v\\d+ .*")) {
            sermon.setDateCode(tokens[0].toLowerCase());
            sermon.setLanguage("eng");
            sermon.setVersion(Integer.parseInt(tokens[1].replaceAll("\\D+", "")));
        } else if (title.matches("\\d{2}-\\d{4}.*")) {
            sermon.setDateCode(tokens[0].toLowerCase());
            sermon.setLanguage("eng");
            sermon.setVersion(1);
            start = 1;
        } else if (title.startsWith("CAB") && tokens.length > 3) {
            sermon.setDateCode(tokens[0].toLowerCase() + " " + tokens[1].toLowerCase() + " " + tokens[2].toLowerCase() + " " + tokens[3].toLowerCase());
            sermon.setLanguage("eng");
            sermon.setVersion(1);
            start = 1;
        } else {
            // Any other name still yields a record with a path and a title from token 0; this
            // method leaves its language, date code and version unset.
            start = 0;
        }

        String audioSermonTitle = tokens[start];

        // Tokens after start are appended up to but not including the last, so beyond
        // tokens[start] itself the final word, which carries the .m4a extension, is left out.
        for (int i = start + 1; i < tokens.length - 1; i++) {
            audioSermonTitle += " " + tokens[i];
        }
        sermon.setTitle(audioSermonTitle);

        return sermon;
    }

    /**
     * Scans every current root into one fresh map, so the same key found under several roots also
     * resolves to the highest version.
     */
    private ConcurrentHashMap<String, AudioSermonFile> getInstalledAudioSermons() {
        ConcurrentHashMap<String, AudioSermonFile> files = new ConcurrentHashMap<>();
        for(Map.Entry<String, File> roots : getAudioRoots().entrySet()) {
            getInstalledAudioSermons(roots.getValue(), files);
        }
        return files;
    }

    private void loadAudioSermons(boolean forceReload) {
        // Rescans when forced, when the cache is empty, or when the last rescan is older than
        // AUDIO_FIND_INTERVAL; the new map replaces the old one rather than merging into it.
        if ((forceReload || installedAudioSermons.size() == 0) || (System.currentTimeMillis() - lastInstalledAudioSermonsUpdate) > AUDIO_FIND_INTERVAL) {
            installedAudioSermons = getInstalledAudioSermons();
            lastInstalledAudioSermonsUpdate = System.currentTimeMillis();
        }
    }

    /**
     * @param language - roje or rojeng, converted to lowercase
     * @param date     - 52-0815, converted to lowercase
     * @return - AudioSermonFile
     */
    public AudioSermonFile getInstalledAudioSermon(String language, String date) {
        // build the lookup object from language and date code
        AudioSermonFile audioSermonFile = new AudioSermonFile();
        // Lowercasing matches the keys built during parsing, which lowercases language and date
        // code.
        audioSermonFile.setLanguage(language.toLowerCase());
        audioSermonFile.setDateCode(date.toLowerCase());
        return getInstalledAudioSermon(audioSermonFile);
    }

    public AudioSermonFile getInstalledAudioSermon(AudioSermonFile audioSermonFile) {
        loadAudioSermons(false);
        // The key is the language immediately followed by the date code, e.g. eng and 47-0412 give
        // eng47-0412.
        if (installedAudioSermons.containsKey(audioSermonFile.getLanguage() + audioSermonFile.getDateCode())) {
            return installedAudioSermons.get(audioSermonFile.getLanguage() + audioSermonFile.getDateCode());
        }
        return null;
    }

    /**
     * Returns true if a gap tape is installed for a speaking language other than English
     *
     * @param speakingLanguageCode - role or rojeng
     * @param hymnDateCode         - 55-0905
     * @return - is it installed or not
     */
    public boolean hasGapTape(String speakingLanguageCode, String hymnDateCode) {
        // True only when a recording for that language and date is installed and the language is
        // not eng, compared case-insensitively.
        return AudioSermonFinder
                .getInstance()
                .getInstalledAudioSermon(speakingLanguageCode, hymnDateCode) != null
                && !speakingLanguageCode.equalsIgnoreCase("eng");
    }

    /**
     * Files whose names don't parse are ignored.
     */
    public void updateAudioSermons(File f) {
        AudioSermonFile file = getAudioSermonFile(f);
        if (file != null) {
            updateAudioSermons(file);
        }
    }


    public void updateAudioSermons(AudioSermonFile audioSermonFile) {
        // Stores the record in the live cache, then registers its parent folder; if that folder is
        // a new root, addRoot forces a rescan that rebuilds the cache from disk.
        installedAudioSermons.put(audioSermonFile.getLanguage() + audioSermonFile.getDateCode(), audioSermonFile);
        addRoot(new File(audioSermonFile.getPath()).getParentFile());
    }
}
