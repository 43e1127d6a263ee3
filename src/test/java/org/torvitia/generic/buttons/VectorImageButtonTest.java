/*
 * Builds VectorImageButton under Robolectric with a fontName attribute of "roboto" and checks the
 * typeface it ends up with. It must not be the same object as the app font manager's
 * "vgr-app-icons" face, and it must equal the typeface the two-argument constructor gives, so both
 * constructors treat this font name alike.
 */
package org.torvitia.generic.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvitia.generic.R;
import org.torvitia.generic.VgrApp;

@RunWith(RobolectricTestRunner.class)
public class VectorImageButtonTest {

    @Test
    public void robotoKeepsTheDefaultTypefaceInBothConstructors() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "roboto").build();

        VectorImageButton three = new VectorImageButton(context, attrs, 0);
        assertNotSame(VgrApp.getFontManager().getFontFace("vgr-app-icons"), three.getTypeface());
        assertEquals(new VectorImageButton(context, attrs).getTypeface(), three.getTypeface());
    }
}
