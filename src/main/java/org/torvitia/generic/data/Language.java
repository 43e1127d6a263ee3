package org.torvitia.generic.data;

import java.util.Objects;

/**
 * A language of the media manifest, as read by Gson from mediamanifest.json.
 */
public class Language {
    public String vgrCode;
    public String iso3Code;
    public String iso2Code;
    public String displayName;
    public String englishDisplayName;
    /**
     * Languages are offered for selection unless marked otherwise, in code or in the JSON.
     */
    public boolean isSystemLanguage = true;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Language)) return false;
        Language l = (Language) o;
        return isSystemLanguage == l.isSystemLanguage && Objects.equals(vgrCode, l.vgrCode)
                && Objects.equals(iso3Code, l.iso3Code) && Objects.equals(iso2Code, l.iso2Code)
                && Objects.equals(displayName, l.displayName)
                && Objects.equals(englishDisplayName, l.englishDisplayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vgrCode, iso3Code, iso2Code, displayName, englishDisplayName, isSystemLanguage);
    }
}
