/*
 * Runs the home screen, where a user picks photos from a chooser or takes one with a camera app.
 * Each pick is checked for an image MIME type and a working network before a yes/no dialog hands
 * the Uri list to ConfirmUploadCoroutine. onStart asks the view model whether uploads are allowed,
 * then either closes into AppNotAvailableActivity or requests storage permission. A camera shot
 * lands in a temporary file held in the view model's cacheFile; onActivityResult copies it,
 * rotated per its EXIF tag, into the shared images collection before UploadSaveTask decides
 * whether to offer it. UploadSaveTask reaches the view model and the confirmation dialog through
 * the companion object's internal helpers.
 */
package org.torvitia.uploader

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.upload.AzureStorageConfig
import app.upload.ConfirmUploadCoroutine
import app.upload.ScopedActivity
import app.upload.UploadConfirmContext
import app.upload.UploadViewModel
import app.upload.dialog.DialogCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.torvitia.generic.AndroidUtils
import org.torvitia.generic.VgrApp
import org.torvitia.uploader.app.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Home screen. Photos come from the picker or the camera, the user confirms them, and storageConfig
 * uploads them. The activity closes when uploads are switched off.
 */
class MainActivity : ScopedActivity()  {
    /**
     * Obtained through ViewModelProvider, so it lives across configuration changes. It carries the
     * feature flag API and the camera cacheFile, which must still be set when the camera result
     * returns.
     */
    private lateinit var viewModel: UploadViewModel
    /**
     * Counts presses of the permission dialog's OK button in this activity instance: presses one
     * and two re-request the permission, and the third finishes the activity.
     */
    private var retryCount = 0
    /**
     * Assigned in onCreate before the layout is set; as a lateinit it throws if read before then.
     */
    internal lateinit var storageConfig: AzureStorageConfig
    /**
     * onActivityResult tells a picker result (1) from a camera result (2) by these codes, so the
     * two must differ.
     */
    private val pickImageRequestCode = 1
    private val cameraRequestCode = 2

    /**
     * Sets up the layout and the view model, then wires three click handlers. The view model's
     * feature flag API is initialised before any coroutine or handler reads featureFlagApi.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force portrait mode for phones
        if ("phone" == VgrApp.getVgrAppContext().getString(R.string.screen_type)) {
            // Only a screen_type string equal to "phone" locks the orientation; any other value
            // keeps the system default.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        storageConfig = AzureStorageConfig(this)
        setContentView(R.layout.activity_main)

        viewModel = ViewModelProvider(this).get(UploadViewModel::class.java)
        // This must run before featureFlagApi is touched by the launches and click handlers below.
        viewModel.initFeatureFlagApi(PreferenceManager.getDefaultSharedPreferences(this))

        // Fetch the dynamic title text
        launch(Dispatchers.Main.immediate) {
            // getHomeText receives a lambda that reports connectivity. Each value its flow emits
            // overwrites the title, and a null value falls back to the home_text string resource.
            viewModel.featureFlagApi.getHomeText {
                AndroidUtils.isNetworkAvailable(this@MainActivity)
            }.collect { homeText ->
                findViewById<TextView>(R.id.title_tv).text =
                    homeText ?: getString(R.string.home_text)
            }
        }

        // Network is checked before the upload flag, so an offline tap shows the no-internet
        // dialog without asking shouldAllowUploads at all.
        findViewById<LinearLayout>(R.id.upload_button).setOnClickListener {
            launch(Dispatchers.Main) {
                if(!AndroidUtils.isNetworkAvailable(this@MainActivity)) {
                    showNoInternetDialog()
                    return@launch
                }
                // shouldAllowUploads receives the same connectivity lambda; a false result shows a
                // toast instead of opening the picker.
                val uploadsAllowed = viewModel.shouldAllowUploads { AndroidUtils.isNetworkAvailable(this@MainActivity) }

                if(uploadsAllowed) {
                    val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
                    // EXTRA_ALLOW_MULTIPLE exists only from API 18. Older devices get single
                    // selection, whose result arrives in data.data rather than clipData.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    pickIntent.type = "image/*"
                    // The chosen items come back through onActivityResult under
                    // pickImageRequestCode.
                    startActivityForResult(pickIntent, pickImageRequestCode)
                } else {
                    Toast.makeText(this@MainActivity, "So sorry, but uploading is no longer available", Toast.LENGTH_SHORT).show()
                }
            }
        }

        findViewById<LinearLayout>(R.id.camera_button).setOnClickListener {
            // launchCamera records the target file in the view model before starting the camera,
            // which is how the result handler finds it.
            launchCamera(this@MainActivity)
        }

        // The target link comes from the feature flag API; a null value opens a fixed fallback
        // page instead. Each value the flow emits starts a new view intent.
        findViewById<TextView>(R.id.learn_more_tv).setOnClickListener {
            launch(Dispatchers.Main.immediate) {
                viewModel.featureFlagApi.getLearnMoreLink {
                    AndroidUtils.isNetworkAvailable(this@MainActivity)
                }.collect { url ->
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(url ?: "https://www.retreat.example/home")))
                }
            }
        }
    }

    /**
     * Runs on every start, including the return from the picker or camera, so the upload flag and
     * the storage permission are checked again each time.
     */
    override fun onStart() {
        super.onStart()
        launch(Dispatchers.Main.immediate) {
            if(!viewModel.shouldAllowUploads { AndroidUtils.isNetworkAvailable(this@MainActivity) }) {
                startActivity(Intent(this@MainActivity, AppNotAvailableActivity::class.java))
                // The activity finishes after starting the replacement screen, so Back does not
                // return here.
                finish()
            } else {
                requestStoragePermission(this@MainActivity)
            }
        }
    }

    /**
     * Kept apart from the activity result codes; onRequestPermissionsResult handles only results
     * that carry this code.
     */
    private val permissionRequestCode = 1113

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var isGranted = false
        if(requestCode == permissionRequestCode) {
            if(grantResults.isNotEmpty()) {
                // Only the first entry decides, which is READ_EXTERNAL_STORAGE in the order
                // requestStoragePermission asks. A denied write permission alone does not show the
                // dialog, and an empty result array counts as denied.
                isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            }
            if(!isGranted) {
                showPermissionDialog()
            }
        }
    }

    /**
     * Handles three cases: a successful picker result, a successful camera result, and any other
     * camera result, which only clears cacheFile. A failed or cancelled picker result does
     * nothing.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //when an image is picked
        if (requestCode == this.pickImageRequestCode && resultCode == RESULT_OK && data != null) {
            // When clipData is present, data.data is ignored; it is read only when clipData is
            // null.
            if (data.clipData != null) {
                if(AndroidUtils.isNetworkAvailable(this@MainActivity)) {
                    // Get nbr of images selected
                    val count = data.clipData?.itemCount ?: 0
                    val uriList: MutableList<Uri> = ArrayList()

                    // Loop over all images
                    for (i in 0 until count) {
                        // Items with a null uri are skipped, so uriList can be shorter than count.
                        data.clipData?.getItemAt(i)?.uri?.let {
                            uriList.add(it)
                        }
                    }

                    val nonPhoto = uriList.find {
                        val type =
                            if (it.scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                contentResolver.getType(it)
                            } else {
                                val fileExtension =
                                    MimeTypeMap.getFileExtensionFromUrl(
                                        Uri.fromFile(
                                            File(it.path)
                                        ).toString()
                                    )
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                            }
                        !(type?.startsWith("image") ?: false)
                    }

                    // With an empty uriList, find returns null, so the confirmation dialog opens
                    // with a count of 0.
                    if(nonPhoto == null) {
                        showUploadConfirmation(uriList)
                    } else {
                        showNotPhotoDialog()
                    }
                } else {
                    // Display dialog that alerts the user networks is unavailable
                    showNoInternetDialog()
                }
            } else {
                // A null data.data leaves the result unhandled, with no dialog shown.
                data.data?.let {
                    if(AndroidUtils.isNetworkAvailable(this@MainActivity)) {
                        // check if the file is a photo
                        val type =
                            if (it.scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                contentResolver.getType(it)
                            } else {
                                val fileExtension =
                                    MimeTypeMap.getFileExtensionFromUrl(
                                        Uri.fromFile(
                                            File(it.path)
                                        ).toString()
                                    )
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                            }
                        // A null type does not equal true, so an unknown type is treated as not a
                        // photo, as in the multiple-selection branch.
                        if(type?.startsWith("image") == true) {
                            showUploadConfirmation(listOf(it))
                        } else {
                            showNotPhotoDialog()
                        }
                    } else {
                        // Display dialog that alerts the user networks is unavailable
                        showNoInternetDialog()
                    }
                }
            }
        } else if(requestCode == this.cameraRequestCode && resultCode == RESULT_OK) {
            // With no cacheFile recorded, nothing runs, including the temp file deletion at the
            // end.
            viewModel.cacheFile?.let { cacheFile ->
                val networkAvailable = AndroidUtils.isNetworkAvailable(this@MainActivity)
                // The network state captured just above is taken before the save and later passed
                // unchanged to UploadSaveTask.
                var uri: Uri? = null
                // If the camera wrote nothing that decodes, uri stays null and only the save task runs.
                val bitmap: Bitmap? = BitmapFactory.decodeFile(cacheFile.absolutePath)
                // Only a file that exists and decodes is copied into the images collection;
                // otherwise uri stays null and the copy is skipped.
                if(cacheFile.exists() && bitmap != null) {
                    // Removes every "temp-" occurrence: "temp-abc.jpg" splits into "" and
                    // "abc.jpg", which join back to "abc.jpg".
                    val fileName = cacheFile.name.split("temp-").joinToString("")
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Images.Media.TITLE, fileName)
                        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                        // The MediaStore date columns hold seconds, hence the conversion;
                        // DATE_TAKEN below takes milliseconds.
                        put(MediaStore.Images.Media.DATE_ADDED, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
                        put(MediaStore.Images.Media.DATE_MODIFIED, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
                        put(MediaStore.Images.Media.TITLE, fileName)
                        put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

                        // From Android 10, RELATIVE_PATH places the row under DCIM and the
                        // provider owns the file. Earlier versions give the absolute DATA path of
                        // the file written further down.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                            put(MediaStore.Images.Media.BUCKET_ID, fileName.hashCode())
                            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                        } else {
                            // Saving  to External Storage
                            @Suppress("DEPRECATION")
                            put(MediaStore.MediaColumns.DATA,
                                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName).absolutePath)
                        }
                    }
                    // insert returns null when the row cannot be created, which leads to the "No
                    // uri available" message.
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    // saveResult is either the inserted Uri on success or a String that names
                    // which step failed; its type decides what follows.
                    val saveResult = uri?.let { uri ->

                        // Rotating the image if the EXIF info says to do so
                        // Check if the image was taken in portrait mode and rotate it, so it is displayed correctly
                        val exif = ExifInterface(cacheFile.absolutePath)
                        // A missing tag reads as 0. Any orientation other than the three plain
                        // rotations, including flipped ones, leaves the image unrotated.
                        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                        val rotate = when(orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                            else -> null
                        }

                        // Save as rotated bitmap
                        val bitmapRotated = rotate?.let{
                            // Rotation builds a new bitmap and then recycles the decoded one; with
                            // no rotation, the decoded bitmap is written unchanged.
                            val matrix = Matrix()
                            matrix.postRotate(it)
                            // With filtering on, a 90 or 270 degree turn swaps the dimensions, so
                            // a 4000x3000 bitmap becomes 3000x4000.
                            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                            bitmap.recycle()
                            rotatedBitmap
                        } ?: bitmap

                        // On Android 10 and later the bytes go through the MediaStore Uri;
                        // earlier, they go straight to the DCIM file named in DATA. A file that
                        // cannot be opened yields a null stream and a failure message.
                        @Suppress("DEPRECATION")
                        val out = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            contentResolver.openOutputStream(uri)
                        } else {
                            val file =
                                File(
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM
                                    ), fileName
                                )
                            try {
                                FileOutputStream(file)
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                null
                            }
                        }

                        out?.let {
                            // 100 is the highest JPEG quality. compress returning false, or an
                            // IOException on flush or close, marks the save as failed.
                            var saved = bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            try {
                                it.flush()
                                it.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                saved = false
                            }
                            // The Uri on success or a descriptive message, which the check below
                            // tells apart by type.
                            if (saved) uri else "$fileName could not be written"
                        } ?: "no output stream is available for $fileName"
                    } ?: "No uri available for $fileName"
                    // A failed save removes its MediaStore row and says why.
                    if (saveResult is String) {
                        // Removes the row inserted above so the failed image is not left in the
                        // collection; when insert itself failed there is nothing to delete.
                        uri?.let { contentResolver.delete(it, null, null) }
                        Toast.makeText(this@MainActivity, saveResult, Toast.LENGTH_SHORT).show()
                    }
                    // Any failure turns uri back to null, so UploadSaveTask receives null and
                    // offers no upload.
                    uri = saveResult as? Uri
                }
                // Dispatchers.Main queues the coroutine, so the task starts only after this
                // handler returns, after the temp file below has already been deleted; it works
                // from the MediaStore uri.
                launch(Dispatchers.Main) {
                    UploadSaveTask(networkAvailable, uri, cacheFile, this@MainActivity).run()
                }
                cacheFile.delete()
            }
        } else if(requestCode == this.cameraRequestCode) {
            // A cancelled or failed capture clears only the reference; the temporary file is left
            // where it is.
            viewModel.cacheFile = null
        }
    }

    /**
     * Shows a non-cancelable yes/no dialog; only Yes starts the upload coroutine.
     */
    private fun showUploadConfirmation(uriList: List<Uri?>) {
        val nbrImages = uriList.size
        val cb = DialogCallbacks(this@MainActivity)
        cb.onPositiveClick = {
            launch {
                // filterNotNull drops null entries before ConfirmUploadCoroutine receives the
                // list.
                ConfirmUploadCoroutine(UploadConfirmContext(this@MainActivity, uriList.filterNotNull())).confirm()
            }
        }
        // The Material alert theme exists only from API 21; older devices use the default dialog
        // theme.
        val builder:AlertDialog.Builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        else
            AlertDialog.Builder(this)
        builder.setCancelable(false)
        val message =
            if(nbrImages > 1) "Are you sure you would like to upload $nbrImages photos?"
            else "Are you sure you would like to upload $nbrImages photo?"
        // For example, 3 gives "upload 3 photos?" while 1 gives "upload 1 photo?".
        builder.setMessage(message)
        // The empty handlers make the builder create the buttons, which getButton can return only
        // after show().
        builder.setPositiveButton("Yes") { _, _ -> }
        builder.setNegativeButton("No") { _, _ -> }
        val dialog = builder.create()
        dialog.show()
        // Listeners set on the buttons after show() replace the default auto-dismiss
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The dialog is dismissed before the upload callback runs.
            dialog.dismiss()
            cb.onPositiveClick?.invoke()
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Internal, so UploadSaveTask can show it when a camera photo was taken offline.
     */
    internal fun showNoInternetDialog() {
        val okClickListener = DialogInterface.OnClickListener { _, _ ->
            // Does nothing; the button's own click listener dismisses the dialog
        }
        val builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        else
            AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle("No Internet Connection")
        builder.setMessage("Please connect to the Internet to upload photos.")
        builder.setPositiveButton("OK", okClickListener)
        val dialog = builder.create()
        dialog.show()
        // Replacing the button listener after show() means the OK press only dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Shown when any picked item lacks an image type; the whole selection is dropped.
     */
    private fun showNotPhotoDialog() {
        val okClickListener = DialogInterface.OnClickListener { _, _ ->
            // Does nothing; the button's own click listener dismisses the dialog
        }
        val builder: AlertDialog.Builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        else
            AlertDialog.Builder(this)
        // Non-cancelable, so only the OK button closes it.
        builder.setCancelable(false)
        builder.setTitle("Whoops!")
        builder.setMessage("One of the selected files is not a photo! Only photos are eligible for upload. Please try again.")
        builder.setPositiveButton("OK", okClickListener)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialog.dismiss() }
    }

    private fun showPermissionDialog() {
        // The OK listener below never dismisses this dialog. Each press either re-requests
        // permission or, on the third, finishes the activity.
        val cb = DialogCallbacks(this@MainActivity)
        // Ask again on each press; give up after three refusals
        cb.onPositiveClick = {
            retryCount++
            if (retryCount >= 3) {
                this@MainActivity.finish()
            } else {
                requestStoragePermission(this@MainActivity)
            }
        }
        val builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        else
            AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage("You must allow access to the images on your device to use this app.")
        builder.setPositiveButton("OK") { _, _ -> }
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            cb.onPositiveClick?.invoke()
        }
    }

    companion object {
        private fun requestStoragePermission(mainActivity: MainActivity) {
            // Before API 23 permissions are granted at install, so no request is made. Only the
            // read permission is checked, but read and write are requested together; the answer
            // arrives in onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (PackageManager.PERMISSION_GRANTED !=
                        mainActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)))
                mainActivity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE), mainActivity.permissionRequestCode)
        }

        /**
         * Lets UploadSaveTask open the confirmation dialog for a saved camera photo.
         */
        internal fun confirmUpload(mainActivity: MainActivity, uriList: List<Uri?>) {
            mainActivity.showUploadConfirmation(uriList)
        }

        /**
         * Exposes the private viewModel field to UploadSaveTask.
         */
        internal fun getViewModel(mainActivity: MainActivity) = mainActivity.viewModel

        private fun launchCamera(mainActivity: MainActivity) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // A null result means no app handles image capture, which shows the toast instead.
            if (takePictureIntent.resolveActivity(mainActivity.packageManager) != null) {
                // A random UUID name keeps each capture's file distinct; the "temp-" prefix is
                // stripped again when the photo is copied into the images collection.
                val filename = "temp-${UUID.randomUUID()}.jpg"
                val storageDir =
                    mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val file = File(storageDir, filename)
                // The authority is the package name plus ".provider" and must match a FileProvider
                // registered for this app; a file outside its configured paths makes getUriForFile
                // throw IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    mainActivity.applicationContext, "${mainActivity.applicationContext.packageName}.provider", file)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // On API 21 and below, the Uri also goes into clipData together with read and
                // write grant flags, so the camera app can write to it; newer versions get only
                // the read flag added above.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    val clip = ClipData.newRawUri("", photoURI)
                    takePictureIntent.clipData = clip
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                takePictureIntent.resolveActivity(mainActivity.packageManager)?.let {
                    // cacheFile is set just before the camera starts, so the camera branch of
                    // onActivityResult finds this same file.
                    getViewModel(mainActivity).cacheFile = file
                    mainActivity.startActivityForResult(takePictureIntent, mainActivity.cameraRequestCode)
                }
            } else {
                Toast.makeText(mainActivity, "No camera app is available", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Shows both action buttons and hides the progress text; it is public, so code outside this
     * class can call it.
     */
    fun showIdleState() {
        findViewById<LinearLayout>(R.id.camera_button).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.upload_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.uploading_progress_tv).visibility = View.GONE
    }
}
