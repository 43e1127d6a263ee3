package org.torvitia.generic.data;

import app.language.LanguageCatalog;
import app.language.catalog.model.OverrideCode;
import app.language.catalog.model.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.torvitia.generic.Device;

/**
 * This class is used to control access to languages for the Heros.
 * It uses the language catalog to retrieve modified locales (if necessary). 
 *
 */
public class LanguageRetriever {

  public LanguageCatalog languageManager;
  /**
   * Matched against the lowercased vgrCode, so "UKR" hides Ukrainian and "CEB" hides Cebuano from
   * getDisplayableLanguages.
   */
  public List<String> displayedLangsBlacklist = Arrays.asList("ceb", "ukr", "nde"); 
  
  public List<Language> languageList;
  
  /**
   * Constructor
   * 
   * @param languageManager
   *          The catalog used to look up locales.
   */
  public LanguageRetriever(LanguageCatalog languageManager) {
    this.languageManager = languageManager;
    
    // Falls back to an empty list so getLanguages and the displayable list never hand out null
    // when no manifest is found or it has no languages.
    MediaManifest manifest = MediaManifest.getSystem();
    if (manifest != null && manifest.languages != null)
    	languageList = manifest.languages;
    else
    	languageList = new ArrayList<Language>();
  }

  /**
   * Get the locale Agapao 1 should use to display a language.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on Agapao 1.
   */
  public Locale getLocaleForAgapao1(Language language) {
    return this.getLocaleForAgapao(language, Platform.Agapao1);
  }

  /**
   * Get the locale Agapao 2 should use to display a language.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on Agapao 2.
   */
  public Locale getLocaleForAgapao2(Language language) {
  	    return this.getLocaleForAgapao(language, Platform.Agapao2);
  }

  /**
   * Internal method for getting locales for Agapaos.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on the Agapao.
   */
  private Locale getLocaleForAgapao(Language language, Platform platform) {
    // Catalog codes are looked up in lower case, e.g. vgrCode "ENG" becomes "eng". Unlike the Hero
    // path, there is no override search and no English fallback here, so a code missing from the
    // catalog gives null.
    String langCode = language.vgrCode.toLowerCase();
    app.language.catalog.model.Language lang = languageManager.findByCode(langCode);
    return lang == null ? null : lang.getLocale(platform);
  }

  /**
   * Get the Locale Hero 1 should use to display a language.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on Hero 1.
   */
  public Locale getLocaleForHero1(Language language) {
    return this.getLocaleForHero(language, Platform.Hero1);
  }

  /**
   * Get the locale Hero 2 should use to display a language.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on Hero 2.
   */
  public Locale getLocaleForHero2(Language language) {
    return this.getLocaleForHero(language, Platform.Hero2);
  }

  /**
   * Internal method for getting locales for Hero.
   * 
   * @param language
   *          The language in question.
   * @return The Locale object to use to set android on the Hero (does not
   *         actually check platform).
   */
  private Locale getLocaleForHero(Language language, Platform platform) {
	Platform none = Platform.None;
	  
    Locale locale = null;
    String langCode = language.vgrCode.toLowerCase();
    app.language.catalog.model.Language lang = languageManager.findByCode(langCode);

    // Overrides are only consulted for an available catalog language and a real platform.
    // Otherwise the locale comes from the catalog's per-platform entry.
    if (lang != null && lang.isAvailable()) {
      OverrideCode code = null;
      if (lang.isAvailable()) {

        // check the overrides; the first code listing the platform wins
        if (platform != none &&
            lang.overrides != null &&
            platform != null) {
          search:
          for (OverrideCode ccode : lang.overrides.codes) {
            for (int i = 0; i < ccode.platforms.length; i++) {
              // Platform names are compared case-insensitively against the override's platform
              // strings.
              if (ccode.platforms[i].equalsIgnoreCase(platform.name())) {
                code = ccode;
                break search;
              }
            }
          }
        }

        if (code != null) {
          // Override language and country build the locale directly, bypassing getLocale.
          locale = new Locale(code.language, code.country);
        }
      }
    }

    if (locale == null) {
      locale = lang == null ? null : lang.getLocale(platform);
      // Last resort is the English entry's locale for Platform.None.
      if (locale == null) {
        lang = this.languageManager.findByCode("eng"); // default in case no
                                                              // defined locale
        locale = lang.getLocale(none);
      }
    }

    return locale;
  }
  
  /**
   * Get all languages of the media manifest.
   * 
   * @return List of languages.
   */
  public List<Language> getLanguages() {
    // Returns the live list, so changes made by callers affect this retriever.
    return this.languageList;
  }
  
  /**
   *
   * Get all languages.
   * 
   * @return Set of languages.
   */
  public LinkedHashSet<Language> getLanguagesSet() {
    // Keeps manifest order and drops entries that are equal under Language.equals.
    return new LinkedHashSet<Language>(languageList);
  }
  
  /**
   *
   * Get all languages that are displayable in the lang list.
   * 
   * @return List of languages.
   */
  public List<Language> getDisplayableLanguages() {
	  List<Language> displayableLangs = new ArrayList<Language>();
	  for (Language lang : getLanguagesSet()) {
		  // A language is shown only if it is not blacklisted and is marked as a system language.
		  if (!displayedLangsBlacklist.contains(lang.vgrCode.toLowerCase()) && lang.isSystemLanguage) {
			  displayableLangs.add(lang);
		  }
	  }
	  return displayableLangs;
  }

  /**
   * Get the Locale for the given language, on the current device.
   */
  public Locale getLocaleForLanguage(Language language) {
    // Checked in this order. Any device that is not Hero 1, Hero 2 or Agapao 2 is treated as
    // Agapao 1.
    if (Device.isHeroOneTablet()) {
      return this.getLocaleForHero1(language);
    } else {
     	if (Device.isHeroTwoTablet()) {
      		return this.getLocaleForHero2(language);
      	} else {
	      	if (Device.isAgapaoTwoTablet()) {
	      		return this.getLocaleForAgapao2(language);
	      	} else {
	      		return this.getLocaleForAgapao1(language);
	      	}
      	}
    }
  }
}
