/*
 * Declares lookup of a sermon recording by speaking language and date code, with or without a
 * Boolean load callback.
 */
package org.torvitia.generic.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.torvitia.generic.data.AudioSermonFile;

public interface IAgapaoAudioProvider {

    public AudioSermonFile getAudioFilePath(String speakingLanguageCode, String hymnDateCode);

    public AudioSermonFile getAudioFilePath(String speakingLanguageCode, String hymnDateCode, Function1<? super Boolean, Unit> loadCallback);

}
