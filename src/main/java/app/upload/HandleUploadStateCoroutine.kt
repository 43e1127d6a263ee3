/*
 * Turns each UploadState into feedback on MainActivity. Idle, Complete and Failure each show a
 * toast and then call showIdleState. Progress hides the camera and upload buttons and shows a
 * progress line instead. Because it touches views, callers run handle on the main thread.
 */
package app.upload

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.torvitia.uploader.MainActivity
import org.torvitia.uploader.app.R

/**
 * Upload images coroutine that alerts the user on various states (progress, completed, failed).
 */
@Suppress("DEPRECATION")
class HandleUploadStateCoroutine(
    private val activity: MainActivity,
    private val state: UploadState
) {

    suspend fun handle() {
        // Binding state to s lets the Progress branch read current and total after the smart cast.
        when(val s = state) {
            is UploadState.Idle -> {
                Toast.makeText(activity, "Uploading complete", Toast.LENGTH_SHORT).show()
                activity.showIdleState()
            }
            is UploadState.Progress -> {
                activity.findViewById<LinearLayout>(R.id.camera_button).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.upload_button).visibility = View.GONE

                activity.findViewById<TextView>(R.id.uploading_progress_tv).visibility = View.VISIBLE
                // For example, Progress(2, 3) shows "Uploading 2 of 3".
                activity.findViewById<TextView>(R.id.uploading_progress_tv).text = "Uploading ${s.current} of ${s.total}"
            }
            is UploadState.Complete -> {
                // The producer emits Complete when an image exceeds the size limit, so this branch
                // reports an aborted run.
                Toast.makeText(activity, "At least 1 of the images are too large. Try uploading them 1 at a time.", Toast.LENGTH_SHORT).show()
                activity.showIdleState()
            }
            is UploadState.Failure -> {
                Toast.makeText(activity, "No images available to upload. Please try again.", Toast.LENGTH_SHORT).show()
                activity.showIdleState()
            }
        }
    }
}
