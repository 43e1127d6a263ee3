/*
 * Resolves locale-dependent content locations: the language folder name for the device locale, and
 * the intro help video file on external storage.
 */
package org.torvitia.generic;

import android.os.Environment;

import app.language.LanguageCatalog;
import app.language.catalog.model.Language;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class PathUtils {

  /**
   * Gets the folder name for locale.
   *
   * @return the folder name for locale
   */
  public static String getFolderNameForLocale() {
    // Returned when the catalog has no match, and also when any exception occurs (including a null
    // folderName), since the catch swallows everything.
    String def = "eng";
    try {
      LanguageCatalog lm = VgrApp.getVgrLanguageManager();
      Language lan = null;
      String loc = java.util.Locale.getDefault().getLanguage();
      if ( lm.languages.containsKey(loc.toLowerCase()) ){
        lan = lm.languages.get(loc.toLowerCase()).clone();
      }else{
        lan = lm.findByAlias(loc);
      }
      if(lan != null) {
        String folderName = lan.folderName;
        return folderName.toLowerCase();
      }
    }catch(Exception e){
    }
    return def;
  }

  public static File getHelpIntroVideoFile() {
    File videosDirectory = new File(Environment.getExternalStorageDirectory(), "videos");
    File f = new File(videosDirectory, "help/1496fd65-9507-44ae-a76e-d4ab0cb59d14/videos");
    // Keeps names starting with "eng". The single match is returned only when exactly one exists;
    // otherwise the directory itself is returned, including when listFiles gives null.
    final File[] files = f.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith("eng");
      }
    });
    if(files == null  || files.length != 1)
      return f;
    return files[0];
  }
}
