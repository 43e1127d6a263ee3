/*
 * Loads the language catalog JSON from the class path once, when the object is built, into an
 * insertion-ordered map of Language objects keyed by each entry's code, and then answers lookups
 * by code or by alias. The constructor copies each array entry's code, folder name, availability
 * flag, aliases, per-platform locale tags and optional override codes. strings turns a JSON array
 * that may be absent into a String array. findByAlias scans the map in catalog order, so when two
 * languages share an alias the earlier entry in the file wins.
 */
package app.language;

import app.language.catalog.model.Language;
import app.language.catalog.model.OverrideCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The languages the apps know, read from the class path resource app/language/catalog.json.
 */
public class LanguageCatalog {

    /** Keyed by the lowercase catalog code, e.g. "eng". */
    public Map<String, Language> languages = new LinkedHashMap<>();

    public LanguageCatalog() throws JSONException {
        String json;
        // The resource is found relative to this class's package, and a missing one fails here
        // with a NullPointerException; the "\\A" delimiter matches only at the start of input, so
        // next() returns the whole file as one token.
        try (Scanner scanner = new Scanner(LanguageCatalog.class.getResourceAsStream("catalog.json"), "UTF-8")) {
            json = scanner.useDelimiter("\\A").next();
        }
        JSONArray list = new JSONObject(json).getJSONArray("languages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Language lang = new Language();
            lang.code = item.getString("code");
            lang.folderName = item.getString("folderName");
            // optBoolean gives false when the key is absent, so a language is unavailable unless
            // the catalog says otherwise.
            lang.available = item.optBoolean("available");
            // A missing aliases array becomes an empty String array, so findByAlias can loop over
            // it without a null check.
            lang.aliases = strings(item.optJSONArray("aliases"));
            JSONObject locales = item.optJSONObject("locales");
            if (locales != null) {
                for (Iterator<String> keys = locales.keys(); keys.hasNext(); ) {
                    String platform = keys.next();
                    // Keys are stored as written, and Language.getLocale looks them up by Platform
                    // name, so they must match the enum constants' spelling.
                    lang.locales.put(platform, locales.getString(platform));
                }
            }
            JSONObject overrides = item.optJSONObject("overrides");
            if (overrides != null) {
                // overrides stays null unless the entry has the key, which is the contract
                // Language documents.
                lang.overrides = new Language.Overrides();
                // Once overrides is present, its codes array is required, and getJSONArray throws
                // JSONException without it.
                JSONArray codes = overrides.getJSONArray("codes");
                for (int j = 0; j < codes.length(); j++) {
                    JSONObject c = codes.getJSONObject(j);
                    OverrideCode code = new OverrideCode();
                    code.platforms = strings(c.getJSONArray("platforms"));
                    code.language = c.getString("language");
                    // country is optional: optString does not throw when the key is missing,
                    // unlike language above.
                    code.country = c.optString("country");
                    lang.overrides.codes.add(code);
                }
            }
            // With a duplicate code, the later entry replaces the earlier value, but LinkedHashMap
            // keeps the key in its first position.
            languages.put(lang.code, lang);
        }
    }

    private static String[] strings(JSONArray array) throws JSONException {
        // A null array gives length 0, so the loop never dereferences it.
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /**
     * The first language one of whose aliases equals the given one, ignoring case, or null.
     */
    public Language findByAlias(String alias) {
        for (Language lang : languages.values()) {
            for (String a : lang.aliases) {
                // equalsIgnoreCase returns false for a null argument, so findByAlias(null) returns
                // null.
                if (a.equalsIgnoreCase(alias)) {
                    return lang;
                }
            }
        }
        return null;
    }

    /**
     * The language under the given lowercase code, or null.
     */
    public Language findByCode(String code) {
        // The lookup is exact and case-sensitive, so "ENG" misses an entry stored as "eng".
        return languages.get(code);
    }
}
