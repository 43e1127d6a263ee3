package app.upload

import android.content.ContentResolver
import android.net.Uri
import java.util.UUID
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * A coroutine what uploads images to Azure Storage in a background thread.
 */
class ImageUploadCoroutine(
    private val uploader: AzureStorageConfig,
    private val uris: List<Uri>,
    private val contentResolver: ContentResolver,
    private val maxSize: Int
) {

    /**
     * Emits states into the flow and stays suspended until one of the close() calls ends it.
     */
    suspend fun ProducerScope<UploadState>.upload() {
        // Cleared again on every branch that closes the channel.
        uploader.isInitialized = true

        // Validate
        // 1. Max size
        var tooLarge = false
        // Keyed by URI path, so every URI must have a path or the !! below throws.
        val localMap = mutableMapOf<String, Long>()
        uris.forEach { imageUri ->
            if (!tooLarge) {
                contentResolver.openFileDescriptor(imageUri, "r")?.use { fd ->
                    val fSize = fd.statSize
                    if (fSize > maxSize) {
                        tooLarge = true
                    }
                    localMap[imageUri.path!!] = fSize
                }
            }
        }

        // Complete signals that at least one image was over the size limit; nothing is uploaded.
        if (tooLarge) {
            offer(UploadState.Complete())
            uploader.isInitialized = false
            close()
        } else if (localMap.isNotEmpty()) {
            val storedGuids = mutableListOf<String>()
            val openedCount = uris.count { localMap[it.path] != null }
            uris.forEachIndexed { idx, it ->
                val iStream = contentResolver.openInputStream(it)
                val length = localMap[it.path]
                // URIs whose descriptor could not be opened have no recorded size and are skipped.
                if (length != null) {
                    if (idx == 0) offer(UploadState.Progress(1, uris.size))

                    val guid = "${UUID.randomUUID()}.jpg"
                    val blob = uploader.container.getBlockBlobReference(guid)

                    iStream.use { stream -> blob.upload(stream, length) }
                    storedGuids += guid
                    // Counts stored images plus one, so after 2 of 3 are stored it reports 3 of 3;
                    // after the last one that could be opened Idle follows instead.
                    if (storedGuids.size < uris.size) offer(UploadState.Progress(storedGuids.size + 1, uris.size))
                    if (storedGuids.size == openedCount)  {
                        offer(UploadState.Idle())
                        uploader.isInitialized = false
                        close()
                    }
                }
            }

        } else {
            // Reached for an empty URI list, or when no URI could be opened.
            offer(UploadState.Failure())
            uploader.isInitialized = false
            close()
        }
        // Keeps the producer alive until close() runs; returning earlier would end the flow.
        awaitClose()
    }
}
