/*
 * Runs one upload pass for the activity's images. It reads a size limit, lets ImageUploadCoroutine
 * produce UploadState values on the IO dispatcher, and hands each one to
 * HandleUploadStateCoroutine on the main thread.
 */
package app.upload

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.torvitia.generic.AndroidUtils
import org.torvitia.uploader.MainActivity

/**
 * Upload images coroutine that alerts the user on various states (progress, completed, failed).
 */
@Suppress("DEPRECATION")
class UploadImagesCoroutine(
    private val activity: MainActivity,
    private val images: List<Uri>
) {

    suspend fun upload() {

        val uploader = activity.storageConfig
        val contentResolver = activity.contentResolver
        val viewModel = MainActivity.getViewModel(activity)
        // Each image's statSize is checked against this limit.
        val maxSize = viewModel.featureFlagApi.getMaxUploadSize { AndroidUtils.isNetworkAvailable(activity) }.toInt()
        // The unlimited buffer keeps offer from dropping states while the main thread is still
        // handling earlier ones.
        channelFlow { with(ImageUploadCoroutine(uploader, images, contentResolver, maxSize)) { upload() } }
            .flowOn(Dispatchers.IO)
            .buffer(Channel.UNLIMITED)
            .collect {
                // Switching to the main thread is required because the handler changes views.
                withContext(Dispatchers.Main) {
                    HandleUploadStateCoroutine(activity, it).handle()
                }
            }
    }
}
