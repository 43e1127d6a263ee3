package org.torvitia.generic.audio;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.torvitia.generic.data.AudioSermonFile;

/**
 * This helper class is used to gather information 
 * from an Audio File name: language, date code, version, title and extension.
 */
public class AudioFile {
	
	/**
	 * Example: "SPA64-0719 v2 Title.m4a" gives language SPA, date 64-0719, version 2, title
	 * "Title" and extension m4a. The date's first digit must be 4, 5 or 6. The trailing letter is
	 * optional.
	 */
	public static Pattern audioFilePattern;
	
	static {
		/*
		 * group(1) optional three letter language code
		 * group(2) date code
		 * group(3) optional version number, written as " v2 "
		 * group(4) title
		 * group(5) file extension
		 */
		audioFilePattern = Pattern
			.compile("^([A-Z]{3})?"+
		             "([456]{1}[0-9]{1}-[0-9]{4}[abemsxABEMSX]{0,1})"+
		             "\\s(?:v([0-9]+)\\s)?" +
		             "([^\\.]+).(m4a)$");
	}
	
	/**
	 * Parsing uses only the file name. The path is set even when the name does not match.
	 */
	public static AudioSermonFile parseAudioFile(File audioFilePath) {
		AudioSermonFile audioFile = AudioFile.parseAudioFileName(audioFilePath.getName());
		
		audioFile.setPath(audioFilePath.getAbsolutePath());
		
		return audioFile;
	}
	
	/**
	 * Parse a File into an AudioSermonFile object with the components of the file
	 * such as languageId, date, version, etc.
	 */
	public static AudioSermonFile parseAudioFileName(String audioFileName) {

		AudioSermonFile sermonFile = new AudioSermonFile();
		
		Matcher matcher = audioFilePattern.matcher(audioFileName);
		// With no match, a blank AudioSermonFile is returned, not null.
		if (matcher.find()) {
			
			// spa, hin, jam
			sermonFile.setLanguage(matcher.group(1) == null ? "eng" : matcher.group(1).toLowerCase());
			
			// 64-0719, 54-0711m
			sermonFile.setDateCode(matcher.group(2).toLowerCase());
			
			// 1,2
			if (audioFileName.matches(".+ v[0-9]+ .+")) {
				if (matcher.group(3) != null && matcher.group(3).matches("^[0-9]+$")) {
					int version = Integer.parseInt(matcher.group(3));
					sermonFile.setVersion(version);
				} else {
					// A " vN " segment that the pattern did not capture still falls back to
					// version 1.
					sermonFile.setVersion(1);
				}
			} else {
				sermonFile.setVersion(1); // assume 1
			}
			
			// The Title is last...after the version to avoid any confusion.
			sermonFile.setTitle(matcher.group(4));

            // Well in case that there is the VGR trailing, lets cleanup.
            if (sermonFile.getTitle() != null && sermonFile.getTitle().endsWith(" VGR")) {
                // replace removes every " VGR" in the title. For example, "Title VGR" becomes
                // "Title".
                sermonFile.setTitle(sermonFile.getTitle().replace(" VGR", ""));
            }
			
			// Extension, m4a
			sermonFile.setExtension(matcher.group(5));
		}
		
		return sermonFile;
	}
}
