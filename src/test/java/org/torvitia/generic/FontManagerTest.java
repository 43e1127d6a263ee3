/*
 * Robolectric tests of the FontManager obtained from VgrApp, checking which characters each render
 * method wraps in a CustomTypefaceSpan and which typeface it uses. faceOf reads a span's typeface
 * by applying it to a fresh TextPaint, and spans lists every CustomTypefaceSpan over the whole
 * text. The tests cover icon characters, marker characters, whole-text fonts, the checked-mark
 * prefix, the list of available fonts, and empty or null input.
 */
package org.torvitia.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    private static Typeface faceOf(CustomTypefaceSpan span) {
        TextPaint paint = new TextPaint();
        // The typeface field is private, so applying the span to a paint is how the test reads it.
        span.updateDrawState(paint);
        return paint.getTypeface();
    }

    private static CustomTypefaceSpan[] spans(SpannableString s) {
        return s.getSpans(0, s.length(), CustomTypefaceSpan.class);
    }

    @Test
    public void setsTheIconFontOnTheIconCharacter() {
        FontManager fonts = VgrApp.getFontManager();
        SpannableString s = fonts.renderCCString("Play 4 now");

        CustomTypefaceSpan[] spans = spans(s);
        assertEquals(1, spans.length);
        // In "Play 4 now" the '4' sits at index 5, so the span covers [5, 6). With
        // EXCLUSIVE_INCLUSIVE, text typed right after it joins the span.
        assertEquals(5, s.getSpanStart(spans[0]));
        assertEquals(6, s.getSpanEnd(spans[0]));
        assertEquals(Spannable.SPAN_EXCLUSIVE_INCLUSIVE, s.getSpanFlags(spans[0]));
        assertNotNull(faceOf(spans[0]));
        assertSame(fonts.getFontFace("vgr-app-icons"), faceOf(spans[0]));
    }

    @Test
    public void spansCoverTheirMarkersOrTheWholeText() {
        FontManager fonts = VgrApp.getFontManager();
        // Each of the two markers, at indices 1 and 3, gets its own span; the second span starts
        // at 3.
        SpannableString eagle = fonts.renderVgrEagleSpannableString("a\uf6e1b\uf6e1");
        assertEquals(2, spans(eagle).length);
        assertSame(fonts.getFontFace("vgr-eagle"), faceOf(spans(eagle)[1]));
        assertEquals(3, eagle.getSpanStart(spans(eagle)[1]));

        // Text without an icon character gets no spans at all.
        SpannableString gap = fonts.renderGapTapeString("no icon");
        assertEquals(0, spans(gap).length);

        SpannableString all = fonts.renderFont("text", "monospace");
        // renderFont covers the whole text, so the span ends at 4, the length of "text".
        assertEquals(4, all.getSpanEnd(spans(all)[0]));
        assertSame(fonts.getFontFace("monospace"), faceOf(spans(all)[0]));

        SpannableString checked = fonts.renderCheckedString("abc", 0xFF00FF00);
        // The checked string gains a leading 'S', and the first span covers just that one
        // character.
        assertEquals('S', checked.charAt(0));
        assertEquals(1, checked.getSpanEnd(spans(checked)[0]));
    }

    @Test
    public void everyListedFontRenders() {
        FontManager fonts = VgrApp.getFontManager();
        // Exactly 11 font names are listed, and the loop then requires each one to give a non-null
        // typeface.
        assertEquals(11, fonts.getAllAvailableFonts().size());
        for (String name : fonts.getAllAvailableFonts()) {
            assertNotNull(name, faceOf(spans(fonts.renderFont("text", name))[0]));
        }
    }

    @Test
    public void emptyAndNullInputs() {
        FontManager fonts = VgrApp.getFontManager();
        assertEquals("", fonts.renderCCString("").toString());
        assertEquals("", fonts.renderFont(null, "vgr-eagle").toString());
        assertEquals("", fonts.renderVgrEagleSpannable(null).toString());
        // Unlike the methods above, which turn empty or null text into empty output,
        // renderGapTapeString rejects null, and a FontManager built with null fails as soon as it
        // loads a face.
        assertThrows(NullPointerException.class, () -> fonts.renderGapTapeString(null));
        assertThrows(NullPointerException.class, () -> new FontManager(null).getFontFace("vgr-eagle"));
    }
}
