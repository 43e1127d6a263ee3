package org.torvitia.generic.audio

import android.content.ContentResolver
import android.provider.MediaStore

import java.io.File

import org.torvitia.generic.data.AudioSermonFile

/**
 * Finds installed sermon audio through the media store.
 */
class AndroidAudioFinder {

    /**
     * The caller's configuration at the time of a lookup.
     */
    interface IConfigState

    companion object {

        /**
         * Looks through the media store's audio files for one whose name parses (AudioFile) to the
         * given language and date code, ignoring case, and returns the highest version, or an
         * empty AudioSermonFile when there is none. The callback then learns whether one was found.
         */
        fun findSermon(resolver: ContentResolver, language: String, dateCode: String, callback: (Boolean) -> Unit): AudioSermonFile {
            var found: AudioSermonFile? = null
            val cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Audio.Media.DATA),
                    MediaStore.Audio.Media.DATA + " LIKE ?", arrayOf("%" + dateCode + "%"), null)
            cursor?.use {
                while (it.moveToNext()) {
                    val path = it.getString(0) ?: continue
                    val sermon = AudioFile.parseAudioFile(File(path))
                    if (sermon.language.equals(language, true) && sermon.dateCode.equals(dateCode, true)
                            && (found == null || sermon.version > found!!.version)) {
                        found = sermon
                    }
                }
            }
            callback(found != null)
            return found ?: AudioSermonFile()
        }

        /**
         * Same lookup as above; the configuration does not narrow it.
         */
        fun findSermon(resolver: ContentResolver, state: IConfigState, language: String, dateCode: String, callback: (Boolean) -> Unit): AudioSermonFile {
            return findSermon(resolver, language, dateCode, callback)
        }
    }
}
