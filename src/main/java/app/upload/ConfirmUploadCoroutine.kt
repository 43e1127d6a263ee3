package app.upload

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine which uploads given image URIs to Azure Storage in a background thread.
 */
class ConfirmUploadCoroutine(private val capturedContext: UploadConfirmContext) {

    /**
     * Suspends until the whole upload flow has finished.
     */
    suspend fun confirm() {
        val activity = capturedContext.activity
        val images = capturedContext.images
        // The upload and its state collection run off the main thread.
        withContext(Dispatchers.IO) {
            UploadImagesCoroutine(activity, images).upload()
        }
    }
}
