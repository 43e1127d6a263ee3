/*
 * Builds SplashActivity and reports the class of the next activity it starts, running the main
 * looper through nextStarted until one is started. The seeded flag file leads to OptInActivity,
 * and a flag file refusing uploads leads to AppNotAvailableActivity.
 */
package org.torvitia.uploader

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest {
    private fun routeFromSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return nextStarted(splash).component?.className
    }

    @Test
    fun freshInstallWithUploadsAllowedOpensOptIn() {
        assertEquals(OptInActivity::class.java.name, routeFromSplash())
    }

    @Test
    fun flagFileRefusingUploadsOpensNotAvailable() {
        // The search text must match the seeded file's spacing exactly, otherwise the flag file is
        // served unchanged.
        val refused = Azurite.flagFile.readText().replace("\"allow_uploads\": true", "\"allow_uploads\": false")
        assertEquals(AppNotAvailableActivity::class.java.name, Azurite.withFlagFile(refused) { routeFromSplash() })
    }
}
