package org.torvitia.generic;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Collects files whose names equal fileName, ignoring case, or closely match it.
 */
public class FileFinderWithCloseMatch implements FileFilter {
    // Minimum match score for a name to count as a close match.
    private static final double MAX_MATCH_TOLERANCE = 0.95;
    public boolean includeCloseMatches = false;
    public final String fileName;
    public final ArrayList<File> foundFiles;

    public FileFinderWithCloseMatch(String fileName) {
        this(fileName, true);
    }

    public FileFinderWithCloseMatch(String fileName, boolean includeCloseMatches) {
        this.fileName =  fileName;
        foundFiles = new ArrayList<File>();
        this.includeCloseMatches = includeCloseMatches;
    }

    @Override
    public boolean accept(File file) {
        // Directories pass whatever their name, so listFiles returns them for the recursive
        // descent.
        return file.isDirectory() || isMatch(file);
    }

    public ArrayList<File> findFiles(File... files) {
        // accept files that close matches fileName.
        for (File file : files) {
            // Directories are only descended into and never added, even when their name matches.
            if (file.isDirectory()) {
                File[] children = file.listFiles(this);
                // listFiles returns null when the directory cannot be read
                if (children != null)
                    findFiles(children);
            }
            if (!file.isDirectory() && isMatch(file))
                foundFiles.add(file);
        }

        // Results accumulate in foundFiles across calls, so a second search appends to the first.
        return foundFiles;
    }

    public boolean isMatch(File file) {
        boolean isMatch = false;

        if (fileName.equalsIgnoreCase(file.getName())) {
            isMatch = true;
        }
        else if (includeCloseMatches) {
            // compute distance between strings and turn it into a match score.
            double distance = distance(fileName, file.getName());
            double maxLength = Math.max(fileName.length(), file.getName().length());
            // Example: two 20-character names one edit apart score 1 - 1/20 = 0.95. That does not
            // exceed 0.95, so one edit is tolerated only for names longer than 20 characters.
            // Empty names never get here because the exact-match test catches them.
            double match = (1 - (distance / maxLength));
            if (match > MAX_MATCH_TOLERANCE){
                isMatch = true;
            }
        }

        return isMatch;
    }

    /**
     * Given two strings (s0 and s1), find the case-insensitive Levenshtein distance between them.
     * @param s0    first string to compare
     * @param s1    second strong to compare
     * @return      the distance (number of edit operations) to make s0 = s1.
     */
    public static int distance(String s0, String s1) {
        s0 = s0.toLowerCase();
        s1 = s1.toLowerCase();

        // Uses one row of costs instead of a full matrix, so memory is O(len s1) and time is O(len
        // s0 × len s1).
        int[] costs = new int[s1.length() + 1];

        // Initialize the first edit column.
        for (int i = 0; i < costs.length; i++)
            costs[i] = i;

        int cost_i_j_delete;
        int cost_i_j_insert;
        int cost_i_j_replace;
        int min = 0;
        for (int i = 1; i <= s0.length(); i++) {
            costs[0] = i;
            // Holds the previous row's value diagonally up-left of the current cell.
            int cost_i_delete = i - 1;
            for (int j = 1; j <= s1.length(); j++) {
                cost_i_j_insert     = costs[j] + 1;                         // Cost i, j. Calculate insert
                cost_i_j_delete     = costs[j - 1] + 1;                     // Cost i, j. Calculate delete
                cost_i_j_replace    = (s0.charAt(i - 1) == s1.charAt(j - 1)) ? cost_i_delete : cost_i_delete + 1;          // calculate replacement
                min                 = Math.min(Math.min(cost_i_j_insert, cost_i_j_delete), cost_i_j_replace);
                cost_i_delete       = costs[j];                             // shift cost from old column to left.
                costs[j]            = min;                                  // save the cost to current column.
            }
        }

        return costs[s1.length()];
    }
}
