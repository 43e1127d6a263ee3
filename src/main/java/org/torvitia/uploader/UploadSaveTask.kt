/*
 * After a camera photo has been saved, decides whether to offer it for upload. If the network is
 * up and uploads are allowed, the confirmation dialog opens; if offline, the no-internet dialog
 * appears. Otherwise the flag is asked once more before refusing. Every branch clears the view
 * model's cacheFile.
 */
package org.torvitia.uploader

import android.net.Uri
import android.widget.Toast
import org.torvitia.uploader.MainActivity.Companion.confirmUpload
import org.torvitia.uploader.MainActivity.Companion.getViewModel
import java.io.File

class UploadSaveTask constructor(
    private val networkAvailable: Boolean,
    private val uri: Uri?,
    private val file: File,
    private val activity: MainActivity) {
    suspend fun run() {
        if(networkAvailable && getViewModel(activity).shouldAllowUploads(UploadNetworkCheck(activity))) {
            // A null uri, left by a failed save, skips the dialog without any message.
            uri?.let { confirmUpload(activity, listOf(it)) }
            getViewModel(activity).cacheFile = null
        } else if(!networkAvailable) {
            // networkAvailable was captured before the save, so this reflects connectivity at
            // capture time.
            activity.showNoInternetDialog()
            getViewModel(activity).cacheFile = null
        } else {
            // Uploads were refused; ask once more before telling the user, and offer the photo if
            // they are allowed now.
            if(!getViewModel(activity).shouldAllowUploads(UploadNetworkCheck(activity))) {
                Toast.makeText(activity, "So sorry, but uploading is no longer available", Toast.LENGTH_SHORT).show()
            } else {
                uri?.let { confirmUpload(activity, listOf(it)) }
            }
            getViewModel(activity).cacheFile = null
        }
    }
}
