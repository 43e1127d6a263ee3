package app.upload

import com.google.firebase.FirebaseApp
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.torvitia.uploader.idleUntil

@RunWith(RobolectricTestRunner::class)
class ScopedActivityCrashTest {
    @Test
    fun coroutineFailureIsRecordedByCrashlytics() {
        // Firebase keeps its app across Robolectric's per-test applications: start it on this one.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ScopedActivity::class.java).setup().get()
        activity.launch { throw IllegalStateException("upload failed") }
        // Crashlytics writes each recorded non-fatal to an event file of the open session.
        val files = RuntimeEnvironment.getApplication().filesDir
        idleUntil { files.walk().any { it.name.startsWith("event") && "upload failed" in it.readText() } }
        assertFalse(activity.isFinishing)
    }
}
