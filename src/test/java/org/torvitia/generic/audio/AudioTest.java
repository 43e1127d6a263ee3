/*
 * Tests the sermon audio code: AudioFile's name parsing, AudioSermonFinder's folder scanning, and
 * AudioProvider's lookup through the media store. Media is a fake content provider, registered
 * under the "media" authority, that returns the paths in its static paths field containing the
 * query's first argument without its % wildcards. The parsing tests pin the name layout: language
 * prefix, date code, optional version marker, title and extension. The finder tests show that the
 * highest version for each language and date code wins. The provider tests show that a found path
 * ends up in the finder singleton and that a listed but absent file yields an empty
 * AudioSermonFile.
 */
package org.torvitia.generic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.torvitia.generic.data.AudioSermonFile;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store, listing the paths in its `paths` field. */
    public static class Media extends ContentProvider {
        /**
         * Static so that each provider test can set the list before Robolectric creates the
         * provider.
         */
        static String[] paths = {};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is returned, and it is the one column the lookup reads each
            // path from.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            // For example, "%58-0301%" becomes "58-0301"; contains is case-sensitive, unlike
            // SQLite's LIKE for ASCII letters.
            for (String p : paths) {
                // a LIKE '%code%' on the path
                if (p.contains(args[0].replace("%", ""))) cursor.addRow(new Object[] {p});
            }
            return cursor;
        }

        /**
         * The remaining operations return nothing, since the code under test only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void parsesAnAudioFileName() {
        // The language is lowercased to "spa", "v2" gives version 2, the last word before the
        // extension is dropped from the title, and the path is kept as given.
        AudioSermonFile f = AudioFile.parseAudioFile(new File("/x/SPA64-0719 v2 The Title VGR.m4a"));
        assertEquals("spa", f.getLanguage());
        assertEquals("64-0719", f.getDateCode());
        assertEquals(2, f.getVersion());
        assertEquals("The Title", f.getTitle());
        assertEquals("m4a", f.getExtension());
        assertEquals("/x/SPA64-0719 v2 The Title VGR.m4a", f.getPath());
    }

    @Test
    public void namesWithoutLanguageOrVersionDefaultAndOthersStayBlank() {
        // A name with no language prefix defaults to "eng", the date code is lowercased to
        // "54-0711m", and a missing version marker means version 1.
        AudioSermonFile f = AudioFile.parseAudioFileName("54-0711M Title.m4a");
        assertEquals("eng", f.getLanguage());
        assertEquals("54-0711m", f.getDateCode());
        assertEquals(1, f.getVersion());
        // This name yields a blank date code and version 0, and an .mp3 is not M4A.
        AudioSermonFile none = AudioFile.parseAudioFileName("34-0711 Title.mp3");
        assertEquals("", none.getDateCode());
        assertEquals(0, none.getVersion());
        assertFalse(none.isM4A());
    }

    @Test
    public void finderKeepsTheHighestVersionOfEachSermon() throws IOException {
        File root = tmp.newFolder("MessageM4A");
        // Three versions of ENG 57-0901 are listed out of order to show that the highest one wins
        // whatever the order. SPN is a separate language, and the bracketed 57-0902 name is never
        // reported as installed.
        for (String n : new String[] {"ENG57-0901 v1 A B x.m4a", "ENG57-0901 v3 A B x.m4a",
                "ENG57-0901 v2 A B x.m4a", "SPN57-0901 v1 A B x.m4a", "ENG57-0902 v9 [copy] x.m4a"}) {
            new File(root, n).createNewFile();
        }
        AudioSermonFinder finder = AudioSermonFinder.getInstance();
        finder.addRoot(root);

        // The uppercase "ENG" finds the lowercased parsed language, so lookups ignore case.
        AudioSermonFile found = finder.getInstalledAudioSermon("ENG", "57-0901");
        assertEquals(3, found.getVersion());
        assertEquals("A B", found.getTitle());
        assertNull(finder.getInstalledAudioSermon("eng", "57-0902"));
        assertTrue(finder.hasGapTape("SPN", "57-0901"));
        assertFalse(finder.hasGapTape("ENG", "57-0901"));
    }

    @Test
    public void finderScansPastShortCabNamesAndLateVersionMarkers() throws IOException {
        File root = tmp.newFolder("Other");
        // The short name with no date code does not stop the scan. A "v2" after a title word is
        // not read as a version, so 57-0903 stays at version 1.
        for (String n : new String[] {"CAB A B.m4a", "ENG57-0903 A v2 B.m4a", "ENG57-0904 v1 A B x.m4a"}) {
            new File(root, n).createNewFile();
        }
        AudioSermonFinder finder = AudioSermonFinder.getInstance();
        finder.addRoot(root);

        assertEquals(1, finder.getInstalledAudioSermon("eng", "57-0903").getVersion());
        assertEquals("A B", finder.getInstalledAudioSermon("eng", "57-0904").getTitle());
    }

    @Test
    public void providerFindsASermonThroughTheMediaStore() throws IOException {
        File dir = tmp.newFolder("Music");
        File v1 = new File(dir, "SPN58-0301 v1 Title.m4a");
        File v2 = new File(dir, "SPN58-0301 v2 Title.m4a");
        v1.createNewFile();
        v2.createNewFile();
        // All three paths contain the date code, but the ENG one is for another language and its
        // file is never created. The lookup must keep the SPN files and pick v2.
        Media.paths = new String[] {v1.getPath(), new File(dir, "ENG58-0301 v4 Title.m4a").getPath(), v2.getPath()};
        Robolectric.setupContentProvider(Media.class, "media");

        // The lowercase "spn" matches the uppercase "SPN" in the file names.
        AudioSermonFile audio = new AudioProvider().getAudioFilePath("spn", "58-0301");

        assertEquals(v2.getAbsolutePath(), audio.getPath());
        // now cached by the finder
        assertEquals(v2.getAbsolutePath(), AudioSermonFinder.getInstance().getInstalledAudioSermon("spn", "58-0301").getPath());
    }

    @Test
    public void providerGivesAnEmptyFileWhenTheListedFileIsMissing() {
        // The folder does not exist, so the media store lists a file that is not on disk.
        Media.paths = new String[] {"/nowhere/SPN58-0302 v1 Title.m4a"};
        Robolectric.setupContentProvider(Media.class, "media");

        // This overload takes a null first argument and a callback that receives whether a file
        // was found.
        AudioSermonFile audio = new AudioProvider().getAudioFilePath(null, "spn", "58-0302",
                b -> kotlin.Unit.INSTANCE);

        // An empty AudioSermonFile, not null, comes back, and the finder keeps nothing for this
        // sermon, so a media-store row alone does not count as installed.
        assertEquals(new AudioSermonFile(), audio);
        assertNull(AudioSermonFinder.getInstance().getInstalledAudioSermon("spn", "58-0302"));
    }
}
