package app.upload

import android.net.Uri
import org.torvitia.uploader.MainActivity

/**
 * The screen and the photos that the user confirmed for upload.
 */
class UploadConfirmContext(val activity: MainActivity, val images: List<Uri>)
