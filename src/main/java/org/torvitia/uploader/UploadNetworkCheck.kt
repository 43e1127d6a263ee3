/*
 * Wraps the activity's network availability check as a reusable () -> Boolean lambda.
 */
package org.torvitia.uploader

import org.torvitia.generic.AndroidUtils

class UploadNetworkCheck(private val activity: MainActivity): () -> Boolean {
    override fun invoke(): Boolean {
        return AndroidUtils.isNetworkAvailable(activity)
    }
}
