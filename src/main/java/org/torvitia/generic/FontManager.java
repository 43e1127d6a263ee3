/*
 * Loads and caches Typeface objects by name, and wraps strings in SpannableStrings whose chosen
 * characters, or whole text, use one of those faces. The cache is a lazily built map that starts
 * with the system built-in families. getFontFace adds other faces to it on demand from TTF assets,
 * and every render method goes through getFontFace, so a face is read from assets once per name
 * unless loading fails. The list of selectable font names is also built lazily. A Context must be
 * set before any face outside the built-ins is requested, and headerFontKey is plain shared state
 * that callers read and write.
 */
package org.torvitia.generic;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FontManager {

    /**
     * Family names resolved with Typeface.create rather than from assets; they seed the face cache
     * and end the selectable font list.
     */
    public final String[] builtInFontTypes = new String[]{"monospace"};

    /**
     * Name-to-Typeface cache, created on first access by FontFaceMapLoader with only the built-in
     * families; kotlin's lazy in its default mode synchronizes that first build.
     */
    public final Lazy<HashMap<String, Typeface>> fontFaceMap = LazyKt.lazy(new FontFaceMapLoader());
    /**
     * Source of the AssetManager for getFontFace; when it is null, any lookup of an uncached name
     * throws through Intrinsics.throwNpe.
     */
    public Context mCtx;
    /**
     * Starts empty and is changed only through setHeaderFont or setHeaderFontKey, neither of which
     * accepts null.
     */
    public String headerFontKey;

    /**
     * Selectable font names, built from getAllFonts on the first read and reused afterwards.
     */
    public final Lazy<ArrayList<String>> allAvailableFonts = LazyKt.lazy(new AllAvailableFontsLoader());


    public FontManager(Context mCtx) {
        this.mCtx = mCtx;
        this.headerFontKey = "";
    }

    private ArrayList<String> getAllFonts() {
        // Ten asset-backed names come first, then the built-in names reported by the app-wide
        // FontManager from VgrApp.
        final ArrayList<String> names = CollectionsKt.arrayListOf(new String[]{"Roboto", "Dyslexie", "LibreFranklin", "Quicksand", "NotoSerif", "Lohit-Tamil", "Lohit-Devanagari", "Mallanna", "Meera", "AnmolUni"} );
        CollectionsKt.addAll(names, VgrApp.getFontManager().getBuiltInFontTypes());
        return names;
    }

    private HashMap<String, Typeface> getFontFaceMap() {
      return fontFaceMap.getValue();
    }


    public ArrayList<String> getAllAvailableFonts() {
        return allAvailableFonts.getValue();
    }

    /**
     * Builds a fresh map with one NORMAL-style face per built-in family, e.g. monospace mapped to
     * Typeface.create("monospace", NORMAL); its only use here is seeding the lazy cache.
     */
    public final HashMap<String, Typeface> getAndLoadBuildInTypefaces() {
        HashMap<String, Typeface> map = new HashMap<>();
        for(String key: builtInFontTypes) {
          Typeface f = Typeface.create(key, Typeface.NORMAL);
          Intrinsics.checkExpressionValueIsNotNull(f, "Typeface.create(f, Typeface.NORMAL)");
          map.put(key, f);
        }
        return map;
    }

    public final String[] getBuiltInFontTypes() {
        return builtInFontTypes;
    }

    /**
     * Returns the cached face, loading it from assets first when absent. Listing the asset root
     * picks the folder: with a "public" entry, "Roboto" resolves to public/fonts/Roboto.ttf,
     * otherwise to fonts/Roboto.ttf. Built-in names such as "monospace" are already cached and
     * never touch assets. If listing assets throws IOException, the trace is printed, nothing is
     * cached and the final get returns null.
     */
    public final Typeface getFontFace(String fontFace) {
      Intrinsics.checkParameterIsNotNull(fontFace, "fontFace");
        if (!getFontFaceMap().containsKey(fontFace)) {
            try {
              Context context = this.mCtx;
              Typeface typeface;
              Map<String, Typeface> fontFaceMap;
              String[] assetNames;
              String expression;
              if (context != null) {
                assetNames = context.getAssets().list("");
                // fonts live under "public/fonts" when the assets contain a "public" folder
                if (Arrays.asList(assetNames).contains("public")) {
                  fontFaceMap = this.getFontFaceMap();
                  context = this.mCtx;
                  if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                  }

                  typeface = Typeface.createFromAsset(context.getAssets(), "public/fonts/" + fontFace + ".ttf");
                  // The expression text is only the message Intrinsics reports if createFromAsset
                  // returns null.
                  expression = "Typeface.createFromAsset\u2026lic/fonts/$fontFace.ttf\")";
                } else {
                  fontFaceMap = this.getFontFaceMap();
                  context = this.mCtx;
                  if (context == null) {
                    Intrinsics.throwNpe();
                    throw null;
                  }

                  typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace + ".ttf");
                  expression = "Typeface.createFromAsset\u2026s, \"fonts/$fontFace.ttf\")";
                }

                Intrinsics.checkExpressionValueIsNotNull(typeface, expression);
                // Once cached, later requests for this name skip the asset listing entirely.
                fontFaceMap.put(fontFace, typeface);
              } else {
                Intrinsics.throwNpe();
                throw null;
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
        return getFontFaceMap().get(fontFace);
    }

    public final String getHeaderFontKey() {
        return headerFontKey;
    }

    /**
     * Null throws via Intrinsics.throwNpe and the empty string returns empty. Only the first "4"
     * gets the icon face: for "ab4c4" the span covers index 2 to 3, and the "4" at index 4 keeps
     * the default face.
     */
    public final SpannableString renderCCString(String sourceString) {
        if (sourceString != null && sourceString.length() == 0) {
            return new SpannableString("");
        } else {

            if (sourceString == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            int pos = sourceString.indexOf("4");
            SpannableString spannableString = new SpannableString(sourceString);
            if (pos != -1) {
                // Text inserted right after the icon character also takes the icon typeface.
                spannableString.setSpan(new CustomTypefaceSpan(this.getFontFace("vgr-app-icons")), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            return spannableString;
        }
    }

    public final SpannableString renderCheckedString(String sourceString, int color) {
        // Only the prefix's first character gets the icon face, the given color and 1.3 times
        // size; the space separates it from the small-caps text, which gets no span.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("S ");
        String smallCapsString = AndroidUtils.getSmallCapsString(sourceString);
        stringBuilder.append(smallCapsString);
        // Text inserted at either edge stays outside these spans.
        stringBuilder.setSpan(new CustomTypefaceSpan(this.getFontFace("vgr-app-icons")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Copying into a SpannableString keeps the three spans.
        return new SpannableString(stringBuilder);
    }

    /**
     * Null gives an empty result; otherwise one span over the whole text applies the named face,
     * loaded through getFontFace if not yet cached.
     */
    public final SpannableString renderFont(String sourceString, String fontName) {
        Intrinsics.checkParameterIsNotNull(fontName, "fontName");
        if (sourceString == null) return new SpannableString("");

            SpannableString spannableString = new SpannableString(sourceString);
            spannableString.setSpan(new CustomTypefaceSpan(this.getFontFace(fontName)), 0, sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;

    }

    /**
     * Same rules as renderCCString but keyed on the first "8"; any later "8" keeps the default
     * face.
     */
    public final SpannableString renderGapTapeString(String sourceString) {
        if (sourceString != null && sourceString.length() == 0) {
            return new SpannableString("");
        } else {
            if (sourceString == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            int pos = sourceString.indexOf("8");
            SpannableString spannableString = new SpannableString(sourceString);
            if (pos != -1) {
                spannableString.setSpan(new CustomTypefaceSpan(this.getFontFace("vgr-app-icons")), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            return spannableString;
        }
    }

    /**
     * First collects every index of the marker character, then spans each of those single
     * characters with the "vgr-eagle" face. With markers at indexes 1 and 3, two spans are set, 1
     * to 2 and 3 to 4. After a successful load, the repeated getFontFace calls are served from the
     * cache. Null returns an empty result.
     */
    public final SpannableString renderVgrEagleSpannable(CharSequence sourceString) {

            if (sourceString == null) return new SpannableString("");
            ArrayList<Integer> positions = new ArrayList<>();
            int length = sourceString.length();
            for (int x = 0; x < length; x++) {
                if (sourceString.charAt(x) == '\uf6e1') {
                    positions.add(x);
                }
            }

            SpannableString spannableString = new SpannableString(sourceString);
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                int pos = iterator.next();

                CustomTypefaceSpan span = new CustomTypefaceSpan(this.getFontFace("vgr-eagle"));
                spannableString.setSpan(span, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            return spannableString;

    }

    /**
     * String-typed twin of renderVgrEagleSpannable, with the same marker scan and spans.
     */
    public final SpannableString renderVgrEagleSpannableString(String sourceString) {


            if (sourceString == null) return new SpannableString("");

            ArrayList<Integer> positions = new ArrayList<>();
            int length = sourceString.length();

            for (int x = 0; x < length; x++) {
                if (sourceString.charAt(x) == '\uf6e1') {
                    positions.add(x);
                }
            }

            SpannableString spannableString = new SpannableString(sourceString);


            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {

            int position = iterator.next();
                CustomTypefaceSpan span = new CustomTypefaceSpan(this.getFontFace("vgr-eagle"));
                spannableString.setSpan(span, position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            return spannableString;

    }

    /**
     * Stores the key as given; nothing checks that it names a listed or loadable font.
     */
    public final void setHeaderFont(String fontType) {
        Intrinsics.checkParameterIsNotNull(fontType, "fontType");
        headerFontKey = fontType;
    }

    /**
     * Same effect as setHeaderFont; "<set-?>" only labels the parameter in the null-check message.
     */
    public final void setHeaderFontKey(String headerFontKey) {
        Intrinsics.checkParameterIsNotNull(headerFontKey, "<set-?>");
        this.headerFontKey = headerFontKey;
    }

    /**
     * Initializer handed to lazy for fontFaceMap; invoke runs once, on the first getValue, and
     * delegates to getAndLoadBuildInTypefaces.
     */
    private final class FontFaceMapLoader extends Lambda<HashMap<String, Typeface>> implements Function0<HashMap<String,Typeface>> {
        public FontFaceMapLoader() {
            super(0);
        }

        @Override
        public final HashMap<String, Typeface> invoke() {
            return FontManager.this.getAndLoadBuildInTypefaces();
        }
    }

    /**
     * Initializer for allAvailableFonts; invoke runs once and delegates to getAllFonts.
     */
    private final class AllAvailableFontsLoader extends Lambda<ArrayList<String>> implements Function0<ArrayList<String>> {
        public AllAvailableFontsLoader() {
            super(0);
        }

        @Override
        public final ArrayList<String> invoke() {
            return FontManager.this.getAllFonts();
        }
    }
}
