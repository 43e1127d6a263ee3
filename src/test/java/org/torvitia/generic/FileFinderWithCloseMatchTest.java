/*
 * Tests FileFinderWithCloseMatch on a temporary folder tree. findFiles walks nested folders and
 * collects files whose names match the target exactly, differ only in case, or are within a small
 * edit distance, and it never returns a folder. isMatch is tested at the 95% similarity edge and
 * with close matching switched off. distance is checked as a case-insensitive edit distance, and
 * results are shown to build up across calls on one finder.
 */
package org.torvitia.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFinderWithCloseMatchTest {
    // 25 characters: one edit scores 0.96
    private static final String NAME = "The Seventh Seal Part.m4a";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Set<String> names(ArrayList<File> files) {
        Set<String> names = new HashSet<>();
        for (File f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void findsExactAndCloseNamesInNestedFolders() throws IOException {
        tmp.newFolder("a", "b");
        tmp.newFile("a/THE SEVENTH SEAL PART.m4a");
        tmp.newFile("a/b/The Seventh Seal Part.m4a");
        tmp.newFile("a/b/The Seventh Seal Parts.m4a");
        tmp.newFile("a/other.m4a");

        ArrayList<File> found = new FileFinderWithCloseMatch(NAME).findFiles(tmp.getRoot());

        // The exact name, the uppercase name and "Parts", which has one inserted letter, are all
        // found; other.m4a is left out.
        assertEquals(3, found.size());
        assertTrue(names(found).contains("The Seventh Seal Parts.m4a"));
    }

    @Test
    public void closeMatchesNeedMoreThanNinetyFivePercentAndCanBeTurnedOff() throws IOException {
        File twentyOne = new File("abcdefghijklmnopqrstu");
        File twenty = new File("abcdefghijklmnopqrst");
        // With one substitution in 21 characters the score is 20/21, about 0.952, which passes.
        // With one substitution in 20 characters it is 19/20, exactly 0.95, which fails, so the
        // threshold is strict.
        assertTrue(new FileFinderWithCloseMatch("abcdefghijklmnopqrstX").isMatch(twentyOne));
        assertTrue(!new FileFinderWithCloseMatch("abcdefghijklmnopqrsX").isMatch(twenty));
        // A second argument of false turns close matching off, so a near miss that matched above
        // no longer does.
        assertTrue(!new FileFinderWithCloseMatch("abcdefghijklmnopqrstX", false).isMatch(twentyOne));
        // Case is ignored: kitten to sitting takes 3 edits, while a case-sensitive count would be
        // 7.
        assertEquals(3, FileFinderWithCloseMatch.distance("Kitten", "SITTING"));
    }

    @Test
    public void foldersAreSearchedButNeverFoundAndResultsAccumulate() throws IOException {
        // The folder has the target's name, so the test shows that a matching folder is only
        // descended into.
        tmp.newFolder(NAME);
        tmp.newFile(NAME + "/" + NAME);
        FileFinderWithCloseMatch finder = new FileFinderWithCloseMatch(NAME);

        ArrayList<File> found = finder.findFiles(tmp.getRoot());
        assertEquals(1, found.size());
        assertTrue(found.get(0).isFile());
        // The second call on the same finder returns 2, so the finder keeps one result list and
        // appends to it.
        assertEquals(2, finder.findFiles(tmp.getRoot()).size());
    }
}
