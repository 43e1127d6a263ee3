/*
 * Runs the opt-in screen with the flags loaded, waits until the privacy text from the flags is
 * shown, then taps accept. Accepting must store the opt-in preference and start MainActivity.
 */
package org.torvitia.uploader

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.torvitia.generic.VgrApp
import org.torvitia.uploader.app.R

@RunWith(RobolectricTestRunner::class)
class OptInActivityTest {
    @Test
    fun acceptingThePrivacyTextFromTheFlagsOpensMain() {
        fetchFlagsAsSplashDoes()
        val activity = Robolectric.buildActivity(OptInActivity::class.java).setup().get()
        val description = activity.findViewById<TextView>(R.id.optin_description_tv)
        // The description arrives asynchronously, so the test idles until it shows the flag text.
        idleUntil { description.text.startsWith("By tapping Accept") }

        activity.findViewById<View>(R.id.optin_button).performClick()
        assertTrue(VgrApp.getSharedPreferences().getBoolean("hasUserOptedIn", false))
        assertEquals(MainActivity::class.java.name, nextStarted(activity).component?.className)
    }
}
