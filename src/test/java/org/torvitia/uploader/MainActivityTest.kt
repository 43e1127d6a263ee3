/*
 * Robolectric tests for the upload screen, its not-available screen and its camera flow, each
 * driven through MainActivity's real callbacks. launch grants storage, loads the flags and waits
 * until the home title shows, so most tests start from a settled screen. Picks go in as ClipData
 * through onActivityResult, and dialogs are answered through ShadowAlertDialog. Stored uploads are
 * checked as a change in Azurite.photoCount() against a count read before the pick.
 */
package org.torvitia.uploader

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.torvitia.uploader.app.R
import org.torvitia.uploader.web.FeatureFlagModel
import java.io.File

/** A provider of photos whose files cannot be opened. */
class UnreadablePhotos : ContentProvider() {
    override fun onCreate() = true
    /**
     * Gives the image type for every uri, so the picked item is not refused as a non-photo and
     * reaches the upload step.
     */
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Returns no descriptor for any uri, so no data can be read from this provider.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by launch, or set directly by tests that must control the flags themselves.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // What the device's own type map knows of the picked files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        // aFileThatIsNotAPhotoIsRefused relies on this mapping to pass a known non-image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
    }

    /**
     * setup() takes the activity through create, start and resume. The title check waits for the
     * flag-driven home text, which shows that the flags have been applied.
     */
    private fun launch(grantStorage: Boolean = true) {
        if (grantStorage) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        fetchFlagsAsSplashDoes()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { findText(R.id.title_tv) == "Upload your photos from the retreat" }
    }

    private fun findText(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Fills the file with the given count of bytes, so file("a.jpg", 2000) is 2000 bytes long and
     * a count of 0 gives an empty file.
     */
    private fun file(name: String, bytes: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(bytes) { 1 }) }

    /**
     * Needs at least one file, since files[0] is read first. Request code 1 with RESULT_OK
     * delivers the files as clipData and leaves the intent's data unset.
     */
    private fun pick(vararg files: File) {
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        activity.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    /**
     * Fails if no alert dialog has been shown yet.
     */
    private fun latestDialogMessage() =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun confirmLatestDialog() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun confirmedPhotosAreUploadedWithProgress() {
        launch()
        // Counted first because the store can already hold photos from earlier runs.
        val before = Azurite.photoCount()
        pick(file("a.jpg", 2000), file("b.jpg", 3000))
        assertEquals("Are you sure you would like to upload 2 photos?", latestDialogMessage())
        confirmLatestDialog()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Uploading complete" }
        assertEquals(before + 2, Azurite.photoCount())
        // The progress text keeps its last value, "2 of 2", even after the view is hidden.
        assertEquals("Uploading 2 of 2", findText(R.id.uploading_progress_tv))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.uploading_progress_tv).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upload_button).visibility)
    }

    @Test
    fun aPhotoThatCannotBeOpenedIsSkipped() {
        launch()
        // Registers the provider under the authority used by the content uri below, so that item
        // resolves to a photo that cannot be read.
        Robolectric.setupContentProvider(UnreadablePhotos::class.java, "unreadable")
        val before = Azurite.photoCount()
        val clip = ClipData.newRawUri("", Uri.fromFile(file("a.jpg", 2000)))
        clip.addItem(ClipData.Item(Uri.parse("content://unreadable/b.jpg")))
        activity.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = clip })
        confirmLatestDialog()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Uploading complete" }
        // Only the readable file adds to the count, and the batch still finishes.
        assertEquals(before + 1, Azurite.photoCount())
    }

    @Test
    fun photosOverTheFlagLimitAreRefused() {
        // Fresh cached flags allowing 1000 bytes: no refresh is due.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(FeatureFlagModel.FEATURE_FLAG_CACHE_KEY, """{"allow_uploads":true,"max_photo_bytes":1000}""")
            .putLong(FeatureFlagModel.FEATURE_FLAGS_LAST_CHECK_TIMESTAMP_KEY, System.currentTimeMillis()).commit()
        // Built without launch, so the flags come from the fresh cache written above, with its
        // 1000-byte limit.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val before = Azurite.photoCount()
        // 500 bytes fits the 1000-byte limit and 5000 bytes exceeds it.
        pick(file("small.jpg", 500), file("large.jpg", 5000))
        confirmLatestDialog()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("At least 1 of the images are too large. Try uploading them 1 at a time.", ShadowToast.getTextOfLatestToast())
        // The whole batch is refused, so not even the small photo is stored.
        assertEquals(before, Azurite.photoCount())
    }

    @Test
    fun learnMoreOpensTheLinkFromTheFlags() {
        launch()
        activity.findViewById<View>(R.id.learn_more_tv).performClick()
        // The link comes from the flags loaded in launch.
        assertEquals(Uri.parse("https://www.retreat.example/photos"), nextStarted(activity).data)
    }

    @Test
    fun notAvailableDialogClosesItsScreen() {
        // setup() alone shows the dialog, and its negative button must finish the screen.
        val screen = Robolectric.buildActivity(AppNotAvailableActivity::class.java).setup().get()
        assertEquals("This app is currently not available", latestDialogMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFileThatIsNotAPhotoIsRefused() {
        launch()
        // A single pick arrives as the intent's data rather than clipData, and the dialog is
        // checked without idling the looper.
        activity.onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("notes.txt", 10))))
        assertEquals("One of the selected files is not a photo! Only photos are eligible for upload. Please try again.", latestDialogMessage())
    }

    @Test
    fun offlinePicksAskForTheInternet() {
        launch()
        // With no active network, the pick is stopped before the confirmation dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pick(file("a.jpg", 10))
        assertEquals("Please connect to the Internet to upload photos.", latestDialogMessage())
    }

    @Test
    fun refusedStorageIsAskedForThreeTimesThenTheScreenCloses() {
        launch(grantStorage = false)
        // Waits until the activity has asked for the permission, so the denial below answers a
        // real request.
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        // The denial is passed with request code 1113.
        activity.onRequestPermissionsResult(1113, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("You must allow access to the images on your device to use this app.", latestDialogMessage())
        confirmLatestDialog()
        confirmLatestDialog()
        // The first two confirmations leave the screen open, and only the third closes it.
        assertFalse(activity.isFinishing)
        confirmLatestDialog()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCameraPhotoIsSavedAndOfferedForUpload() {
        launch()
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The package manager must find an activity for the capture intent before the camera
        // button can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(capture, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" }
        })
        activity.findViewById<View>(R.id.camera_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output is a content uri from the app's own authority, not a raw file uri.
        assertEquals("org.torvitia.uploader.app.provider", output.authority)

        // The camera app writes its photo to the file behind EXTRA_OUTPUT.
        val photo = MainActivity.getViewModel(activity).cacheFile!!
        photo.parentFile!!.mkdirs()
        // Writes a real 8×8 JPEG so that it can be decoded.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Request code 2 with no data intent, so the app has to read the photo from cacheFile.
        activity.onActivityResult(2, Activity.RESULT_OK, null)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Are you sure you would like to upload 1 photo?", latestDialogMessage())
        // The cached capture is deleted once it has been handed on for upload.
        assertFalse(photo.exists())
    }

    /**
     * Native graphics make bitmap decoding real, so a zero-byte file fails to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCameraPhotoThatCannotBeDecodedIsDropped() {
        launch()
        val photo = file("temp-empty.jpg", 0)
        MainActivity.getViewModel(activity).cacheFile = photo
        activity.onActivityResult(2, Activity.RESULT_OK, null)
        // cacheFile going back to null shows that the failed capture has been handled.
        idleUntil { MainActivity.getViewModel(activity).cacheFile == null }
        assertFalse(photo.exists())
    }
}
