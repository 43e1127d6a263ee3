package app.upload

/**
 * Progress carries a count out of total; Idle, Complete and Failure each end an upload.
 */
sealed class UploadState {
    class Idle : UploadState()
    class Failure : UploadState()
    class Complete : UploadState()
    class Progress(val current: Int, val total: Int) : UploadState()
}
