package org.torvitia.uploader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.microsoft.azure.storage.CloudStorageAccount
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.torvitia.uploader.web.FeatureFlagApi
import java.io.File

/** The feature-flag file and photo container that scripts/with-azurite.sh puts in Azurite. */
object Azurite {
    private val client = CloudStorageAccount.parse("UseDevelopmentStorage=true").createCloudBlobClient()
    private val flagBlob = client.getContainerReference("content").getBlockBlobReference("en/stillwaters/photo-uploader.json")
    val flagFile = File("scripts/azurite/photo-uploader.json")

    /** Serves [json] as the flag file while [block] runs, then the seeded file again. */
    fun <T> withFlagFile(json: String, block: () -> T): T {
        flagBlob.uploadText(json)
        try {
            return block()
        } finally {
            flagBlob.uploadText(flagFile.readText())
        }
    }

    fun photoCount() = client.getContainerReference("photos").listBlobs().count()
}

/** Runs the main looper until [done] holds, letting background work go on between runs. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Fetches the flags as SplashActivity does before any other screen opens. A screen opened without it
 * fetches them twice side by side, and whichever fetch stores them first leaves the other nothing new.
 */
fun fetchFlagsAsSplashDoes() = runBlocking {
    FeatureFlagApi(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).shouldAllowUploads { true }
}

fun nextStarted(activity: Activity): Intent {
    idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}
