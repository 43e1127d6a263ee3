/*
 * Describes a sermon audio file and reads its playback length from the file's metadata only on
 * first need, keeping the result in the duration field.
 */
package org.torvitia.generic.data

import android.media.MediaMetadataRetriever

import java.io.File

data class AudioSermonFile(var language:String = "eng", var dateCode:String = "", var title:String = "", var version:Int = 0, var extension:String? = null, var path:String? = "", var duration:Int = 0) {

	fun duration(): Int {
		// Zero means unknown, so metadata is read only then; a missing file stores -1, while a
		// failed or empty read leaves 0 so a later call tries again.
		if(duration == 0) {
			if (exists()) {
				var retriever : MediaMetadataRetriever? = null
				try {
					retriever = MediaMetadataRetriever()
					retriever.setDataSource(path)
					duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
				}
				catch (e: java.lang.Exception) {
				}
				finally {
					retriever?.release()
				}
			}
			else
				duration = -1
		}
		return duration
	}

	fun exists() : Boolean {
		return if(path?.isNotEmpty() == true) File(path).exists() else false
	}

	fun isM4A() : Boolean {
		return extension != null && extension == "m4a"
	}

	fun isGapeTape() : Boolean {
		return language.isNotEmpty() && language != "eng"
	}
}
