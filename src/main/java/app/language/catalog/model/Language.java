package app.language.catalog.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A language of the catalog (app/language/catalog.json).
 */
public class Language implements Cloneable {
    /** Lowercase key of the catalog, e.g. "eng". */
    public String code;
    public String folderName;
    /** Other codes the language is known by, e.g. "en". */
    public String[] aliases = new String[0];
    public boolean available;
    /** BCP 47 locale tag per Platform name; "None" serves every platform without its own. */
    public Map<String, String> locales = new HashMap<>();
    /** Null when the language has no overrides. */
    public Overrides overrides;

    public static class Overrides {
        public List<OverrideCode> codes = new ArrayList<>();
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The locale given for the platform, else the one given for None, else null.
     */
    public Locale getLocale(Platform platform) {
        String tag = locales.get(platform.name());
        if (tag == null) {
            tag = locales.get(Platform.None.name());
        }
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    @Override
    public Language clone() {
        try {
            return (Language) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
