package org.torvitia.generic.audio;

import i.p.a.l_2;

import org.torvitia.generic.data.AudioSermonFile;

public interface IAgapaoAudioProvider {

    public AudioSermonFile getAudioFilePath(String speakingLanguageCode, String hymnDateCode);

    /**
     * Variant that also takes a load callback receiving a Boolean.
     */
    public AudioSermonFile getAudioFilePath(String speakingLanguageCode, String hymnDateCode, l_2<? super Boolean, i.l_2> loadCallback);

}
