/*
 * Checks how LanguageRetriever turns a media manifest, read from Contents/mediamanifest.json in
 * external storage, into languages and locales through a LanguageCatalog. Each test writes or
 * deletes the manifest before building a retriever. The tests cover locale lookups for the
 * catalog, hero and Agapao screens, and the filtering of displayable languages. They also cover
 * fallbacks for empty, malformed and missing manifests, and the folder chosen for the device
 * locale.
 */
package org.torvitia.generic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.language.LanguageCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.torvitia.generic.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguageRetrieverTest {
    /**
     * Default locale as the test instance is built; the folder test changes it, and restoring it
     * after each test keeps later tests off the changed locale.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    private static LanguageRetriever retriever(String manifest) throws IOException, JSONException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Contents");
        dir.mkdirs();
        // Overwrites whatever manifest a previous test left, since every test uses the same path.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mediamanifest.json"))) {
            out.write(manifest.getBytes("UTF-8"));
        }
        return new LanguageRetriever(new LanguageCatalog());
    }

    /**
     * Builds one manifest entry whose display name repeats the code; extra is raw JSON spliced in
     * before the closing brace, so lang("CEB", ",\"isSystemLanguage\":false") gives
     * {"vgrCode":"CEB","displayName":"CEB","isSystemLanguage":false}.
     */
    private static String lang(String vgr, String extra) {
        return "{\"vgrCode\":\"" + vgr + "\",\"displayName\":\"" + vgr + "\"" + extra + "}";
    }

    @Test
    public void givesTheCatalogLocaleOfAManifestLanguage() throws Exception {
        LanguageRetriever r = retriever("{\"languages\":[" + lang("SPN", "") + "," + lang("NDE", "") + "]}");
        // Languages keep manifest order: index 0 is SPN and index 1 is NDE.
        assertEquals(Locale.forLanguageTag("es-ES"), r.getLocaleForLanguage(r.getLanguages().get(0)));
        assertEquals(Locale.forLanguageTag("nd-ZW"), r.getLocaleForLanguage(r.getLanguages().get(1)));
    }

    @Test
    public void displaysSystemLanguagesOnceExceptTheBlacklisted() throws Exception {
        // Of ENG, CEB flagged false, UKR, TAG flagged true and ENG again, only ENG and TAG are
        // shown. UKR is left out although, like ENG, it carries no flag, and the second ENG is
        // dropped.
        LanguageRetriever r = retriever("{\"languages\":[" + lang("ENG", "") + "," + lang("CEB", ",\"isSystemLanguage\":false")
                + "," + lang("UKR", "") + "," + lang("TAG", ",\"isSystemLanguage\":true") + "," + lang("ENG", "") + "]}");
        List<String> shown = new ArrayList<>();
        for (Language l : r.getDisplayableLanguages()) shown.add(l.vgrCode);
        assertEquals(List.of("ENG", "TAG"), shown);
    }

    @Test
    public void aManifestWithoutLanguagesGivesNoneAndAMalformedOneTheBuiltIn() throws Exception {
        assertTrue(retriever("{}").getDisplayableLanguages().isEmpty());
        // Valid JSON without a languages array gives none, while a manifest that does not parse
        // falls back to the built-in list, whose first language is ENG.
        assertEquals("ENG", retriever("{\"languages\":[").getLanguages().get(0).vgrCode);
    }

    @Test
    public void heroLocalesTakePlatformOverridesAndFallBackToEnglish() throws Exception {
        // without a manifest file: the built-in English one
        new File(Environment.getExternalStorageDirectory(), "Contents/mediamanifest.json").delete();
        LanguageRetriever r = new LanguageRetriever(new LanguageCatalog());
        assertEquals("ENG", r.getLanguages().get(0).vgrCode);
        Language tagalog = MediaManifest.getTagalog();
        assertEquals(new Locale("fil", "PH"), r.getLocaleForHero1(tagalog));
        assertEquals(new Locale("fil", "PH"), r.getLocaleForHero2(tagalog));
        // Agapao ignores overrides
        assertEquals(Locale.forLanguageTag("tl-PH"), r.getLocaleForAgapao2(tagalog));
        // no locale of its own
        assertEquals(Locale.forLanguageTag("en-US"), r.getLocaleForHero1(MediaManifest.getHiligaynon()));
        // not in the catalog
        Language unknown = new Language();
        unknown.vgrCode = "XYZ";
        assertEquals(Locale.forLanguageTag("en-US"), r.getLocaleForHero2(unknown));
        // For an unknown code the Agapao lookup gives null, where the hero lookups fall back to
        // en-US.
        assertNull(r.getLocaleForAgapao1(unknown));
    }

    @Test
    public void folderForTheDeviceLocaleGoesByCodeThenAliasElseEnglish() {
        Locale.setDefault(new Locale("es", "MX"));
        // es-MX maps to "spn", the three-letter "rus" matches itself, and an unmatched "xx" falls
        // back to "eng".
        assertEquals("spn", PathUtils.getFolderNameForLocale());
        Locale.setDefault(new Locale("rus"));
        assertEquals("rus", PathUtils.getFolderNameForLocale());
        Locale.setDefault(new Locale("xx"));
        assertEquals("eng", PathUtils.getFolderNameForLocale());
    }
}
