/*
 * Tests FeatureFlagApi's cache rules against the served flag file, using the default shared
 * preferences. The cache helper seeds cached flags, a stored hash and a check time. The tests then
 * show that the cached value is emitted first and that the file is fetched only when the check
 * time has expired. Its content replaces the cache only when its hash differs from the stored one,
 * and a failed refresh leaves the cached flags in force.
 */
package org.torvitia.uploader.web

import android.content.ContextWrapper
import android.content.res.Resources
import android.util.Base64
import androidx.preference.PreferenceManager
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.torvitia.generic.VgrApp
import org.torvitia.uploader.Azurite
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class FeatureFlagApiTest {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val served = Azurite.flagFile.readText()
    /**
     * Base64 of the MD5 of the served text, in the same form the API stores under
     * FEATURE_FLAGS_LAST_HASH_KEY, as the first test asserts.
     */
    private val servedMd5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(served.toByteArray()), Base64.NO_WRAP)
    /**
     * Its home text differs from the served one, so each emitted value shows where it came from.
     */
    private val cached = """{"allow_uploads":true,"max_photo_bytes":10,"home_text":"cached home"}"""

    private fun cache(hash: String, checkedAt: Long) = preferences.edit()
        .putString(FeatureFlagModel.FEATURE_FLAG_CACHE_KEY, cached)
        .putString(FeatureFlagModel.FEATURE_FLAGS_LAST_HASH_KEY, hash)
        .putLong(FeatureFlagModel.FEATURE_FLAGS_LAST_CHECK_TIMESTAMP_KEY, checkedAt).commit()

    private fun allowsUploads() = runBlocking { FeatureFlagApi(preferences).shouldAllowUploads { true } }

    /** Reads the flags from [url] in place of the configured feature_flags_base_url. */
    private fun allowsUploadsWithFlagsAt(url: String): Boolean {
        val app = RuntimeEnvironment.getApplication()
        // Overrides getString for every id, so any string resource read through this context
        // returns url.
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = url
        }
        VgrApp.mCtx = object : ContextWrapper(app) { override fun getResources() = resources }
        return allowsUploads()
    }

    /**
     * Collects every value the flow emits, so both a cached value and a refreshed one are seen.
     */
    private fun homeTexts() = runBlocking { FeatureFlagApi(preferences).getHomeText { true }.toList() }

    @Test
    fun cachedValueComesFirstAndTheFileOnlyWhenExpiredAndChanged() {
        val servedHome = "Upload your photos from the retreat"
        // The check time is fresh, so even with a different hash only the cached text is emitted.
        cache("old", System.currentTimeMillis())
        assertEquals(listOf("cached home"), homeTexts())

        // The time has expired but the hash matches the served file, so the cached value stays the
        // only one.
        cache(servedMd5, 0)
        assertEquals(listOf("cached home"), homeTexts())

        cache("old", 0)
        // Expired and changed: the cached text comes first, then the served text.
        assertEquals(listOf("cached home", servedHome), homeTexts())
        assertEquals(servedMd5, preferences.getString(FeatureFlagModel.FEATURE_FLAGS_LAST_HASH_KEY, null))
        // The refresh has replaced the cache and renewed the check time, so only the served text
        // is emitted.
        assertEquals(listOf(servedHome), homeTexts())
    }

    @Test
    fun uploadsAreRefusedWhenNothingIsKnown() {
        // With nothing cached, the answer is false.
        assertFalse(runBlocking { FeatureFlagApi(preferences).shouldAllowUploads { false } })
    }

    @Test
    fun cachedFlagsStandWhenAnExpiredRefreshFails() {
        // Each case reseeds an expired cache, so every case attempts a refresh.
        cache("old", 0)
        assertTrue(Azurite.withFlagFile("not json") { allowsUploads() })
        cache("old", 0)
        assertTrue(allowsUploadsWithFlagsAt("http://127.0.0.1:10000/devstoreaccount1/missing/"))
        cache("old", 0)
        // An unreachable port and a missing file fail the same way as invalid content: the cached
        // flags still allow uploads.
        assertTrue(allowsUploadsWithFlagsAt("http://127.0.0.1:1/"))
    }
}
