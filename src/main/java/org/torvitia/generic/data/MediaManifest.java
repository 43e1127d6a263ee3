package org.torvitia.generic.data;

import android.os.Environment;
import android.os.SystemProperties;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.torvitia.generic.Device;

/**
 * Class attempts to use the system serial number property to determine the current media manifest.
 * Failing that it reads the media manifest file.
 */
public class MediaManifest {
    public String versionId = "";
    public String languageConfig = ""; //the system level prop for the media manifest we are using.
    /**
     * For manifests read from JSON, this stays null if the file has no languages key.
     */
    public ArrayList<Language> languages;

	
	/*
	Language configurations: the name suffix matches the last three characters
	of the serial number.
	*/
    public static final MediaManifest MEDIA_MANIFEST_001 = new MediaManifest("001", new Language[] { getEnglish()});
    /**
     * Field names must stay public and keep the MEDIA_MANIFEST_ prefix, since getMediaManifest
     * finds them by reflection. Each getX call builds fresh Language objects, so manifests share
     * no instances.
     */
    public static final MediaManifest MEDIA_MANIFEST_002 = new MediaManifest("002", new Language[] { getEnglish(), getSpanish()});
    public static final MediaManifest MEDIA_MANIFEST_003 = new MediaManifest("003", new Language[] { getEnglish(), getFrench()});
    public static final MediaManifest MEDIA_MANIFEST_008 = new MediaManifest("008", new Language[] { getEnglish(),
      																					getCebuano(), getTagalog(), getHiligaynon()});
    /**
     * Ukrainian is listed here, but its code is on the display blacklist in LanguageRetriever.
     */
    public static final MediaManifest MEDIA_MANIFEST_009 = new MediaManifest("009", new Language[] { getEnglish(),
    																getRussian(), getUkrainian()});
	/*
	End of language configurations
	*/
	
	public MediaManifest()
    {
    }

    /**
     * Copies into a new ArrayList so the list can grow, which a list from Arrays.asList alone
     * could not.
     */
    public MediaManifest(String lang, Language[] langArray){
        languageConfig = lang;
        languages = new ArrayList<Language>();
        languages.addAll(Arrays.asList(langArray));
    }
    
    public static MediaManifest getMediaManifest(String lang) {
    	MediaManifest result = null;
     	try {
    		// getField only sees public fields. For example, lang "008" resolves
    		// MEDIA_MANIFEST_008, and an unknown suffix returns null.
    		Field manifestConfig = MediaManifest.class.getField("MEDIA_MANIFEST_" + lang);
			// The field is static, so the argument to get is ignored.
			result = (MediaManifest) manifestConfig.get(MediaManifest.class);
		} catch (NoSuchFieldException e) {
			//it wasn't a valid name
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
      
    public static MediaManifest getSystem(){
        
            try {
                
            	/*
            	First attempt to read the 'ro.serialno' property from the System Properties
            	*/
            	
            	if (Device.isAgapaoGeneric()) {
            		// On other devices the serial is not consulted and the manifest file is read
            		// directly.
            		String lang = SystemProperties.get("ro.serialno", "UNKNOWN");    // returns the value, or "UNKNOWN" if nothing is there
            		// Serials starting with "rfid" or shorter than three characters go straight to
            		// the file. The default "UNKNOWN" gives the suffix "OWN", which matches no
            		// field and also falls through.
            		if ((!lang.startsWith("rfid")) && lang.length()>2){
            			//the last three characters of the serial select the manifest
            			lang = lang.substring(lang.length()-3);
	            		MediaManifest man = getMediaManifest(lang);
	            		if  (man != null)
	        				return man;
            		}
            	}
            	
            	
            	// The manifest is read as UTF-8 JSON from the Contents folder on external storage.
            	String mediaManifestPath = Environment.getExternalStorageDirectory() + "/Contents/mediamanifest.json";
            	File file = new File(mediaManifestPath); //Environment.getExternalStorageDirectory() gets the SDCARD path
            	DataInputStream dataIS = new DataInputStream(new FileInputStream(file));
                
            	// The whole file is read into one buffer sized from its length.
            	byte[] responseData = new byte[(int) file.length()];
                dataIS.readFully(responseData);
                dataIS.close();
                
                String response = new String(responseData, "UTF-8");
                
                Gson gson = new Gson();
                // Gson fills fields by name. Keys absent from the JSON leave versionId and
                // languageConfig at their initial values and languages null.
                return gson.fromJson(response, MediaManifest.class);
                
            } 
            catch (IOException | JsonParseException e) {
            	// Any read or parse failure (e.g. a missing file) falls back to a built-in manifest.
            	// Agapao 1 gets English and Spanish, and other devices get English only.
            	if (Device.isAgapaoOneTablet()){
            		return MEDIA_MANIFEST_002;
            	}
            	else {
            		return MEDIA_MANIFEST_001;
            	}
            } 
    }
    
    
    //language declarations
    public static Language getSpanish(){
        Language es = new Language();
        es.vgrCode = "SPN";
        es.iso3Code = "spa";
        es.iso2Code = "es";
        es.displayName = "Español";
        es.englishDisplayName = "Spanish";
        return es;
    }
    
    public static Language getEnglish(){
        Language en = new Language();
        en.vgrCode = "ENG";
        en.iso3Code = "eng";
        en.iso2Code = "en";
        en.displayName = "English";
        en.englishDisplayName = "English";
        return en;
    }
    
    public static Language getFrench(){
        Language fr = new Language();
        fr.vgrCode = "FRN";
        fr.iso3Code = "fra";
        fr.iso2Code = "fr";
        fr.displayName = "Français";
        fr.englishDisplayName = "French";
        return fr;
    }
    
    public static Language getCebuano(){
        Language cebuano = new Language();
        cebuano.vgrCode = "CEB";
        cebuano.iso3Code = "ceb";
        cebuano.iso2Code = "";
        cebuano.displayName = "Cebuano";
        cebuano.englishDisplayName = "Cebuano";
        
        /* Not a system language, so it is not offered for selection.
         */
        cebuano.isSystemLanguage = false;  
        return cebuano;
    }

    public static Language getHiligaynon(){
        Language hdm = new Language();
        hdm.vgrCode = "HIL";
        hdm.iso3Code = "hil";
        hdm.iso2Code = "";
        hdm.displayName = "Hiligaynon";
        hdm.englishDisplayName = "Hiligaynon";

        /* Not a system language, so it is not offered for selection.
         */
        hdm.isSystemLanguage = false;  
        return hdm;
    }

    public static Language getTagalog(){
        Language tl = new Language();
        tl.vgrCode = "TAG";
        tl.iso3Code = "tgl";
        tl.iso2Code = "tl";
        tl.displayName = "Tagalog";
        tl.englishDisplayName = "Tagalog";
        // Tagalog is explicitly a system language, so it stays selectable.
        tl.isSystemLanguage = true;  
        return tl;
    }


    public static Language getRussian(){
        Language ru = new Language();
        ru.vgrCode = "RUS";
        ru.iso3Code = "rus";
        ru.iso2Code = "ru";
        ru.displayName = "Русский";
        ru.englishDisplayName = "Russian";
        return ru;
    }

    public static Language getUkrainian(){
        Language ukr = new Language();
        ukr.vgrCode = "UKR";
        ukr.iso3Code = "ukr";
        ukr.iso2Code = "uk";
        ukr.displayName = "Українська";
        ukr.englishDisplayName = "Ukrainian";
        return ukr;
    }
}
