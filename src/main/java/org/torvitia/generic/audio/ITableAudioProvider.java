package org.torvitia.generic.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.torvitia.generic.data.AudioSermonFile;

/**
 * Interface to retrieve the audio track information for a given language or date
 */
public interface ITableAudioProvider {

    /**
     * Retrieves an AudioSermonFile object representing the given audio track for this given date
     */
    AudioSermonFile getAudioFilePath(AndroidAudioFinder.IConfigState state, String speakingLanguageCode, String hymnDateCode);

    /**
     * Retrieves an AudioSermonFile object representing the given audio track for this given date
     */
    AudioSermonFile getAudioFilePath(AndroidAudioFinder.IConfigState state, String speakingLanguageCode, String hymnDateCode, Function1<? super Boolean, Unit> loadCallback);
	
}
