package org.torvitia.generic.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.torvitia.generic.VgrApp;
import org.torvitia.generic.data.AudioSermonFile;

/**
 * All four overloads follow one path. They check the in-memory cache, then query the content
 * resolver, cache only a file that exists, and otherwise return an empty AudioSermonFile. So they
 * never return null.
 */
public final class AudioProvider implements ITableAudioProvider, IAgapaoAudioProvider {

    @Override
    public AudioSermonFile getAudioFilePath(String languageId, String productId) {
        AudioSermonFile audio = AudioSermonFinder.getInstance()
                .getInstalledAudioSermon(languageId, productId);
        if (audio == null) {
            /*
             * Not cached yet, so look it up through the content resolver.
             */
            audio = AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(),
                    languageId, productId, (Boolean isCurrentRecord) -> Unit.INSTANCE);
            if (audio.exists()) {
                // Only existing files are cached, so a missing sermon is looked up again on every
                // call.
                AudioSermonFinder.getInstance()
                        .updateAudioSermons(audio);            // Cache the audio sermon into memory for later ops.
            } else {
                // An empty object stands for "not found". Callers should test exists() rather than
                // null.
                audio = new AudioSermonFile();
            }
        } else {

            /*
             * We have an Audio hit from the cache.
             */
            audio.duration();
        }
        return audio;
    }

    @Override
    public AudioSermonFile getAudioFilePath(String languageId, String productId, Function1<? super Boolean, Unit> callback) {
        AudioSermonFile audio = AudioSermonFinder.getInstance()
                .getInstalledAudioSermon(languageId, productId);
        if (audio == null) {
            /*
             * Not cached yet, so look it up through the content resolver.
             */
            audio = AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(),
                    languageId, productId, callback);
            if (audio.exists()) {
                AudioSermonFinder.getInstance()
                        .updateAudioSermons(audio);            // Cache the audio sermon into memory for later ops.
            } else {
                audio = new AudioSermonFile();
            }
        } else {

            /*
             * We have an Audio hit from the cache.
             */
            audio.duration();
        }
        return audio;
    }

    @Override
    public AudioSermonFile getAudioFilePath(AndroidAudioFinder.IConfigState config, String languageId, String productId) {
        AudioSermonFile audio = AudioSermonFinder.getInstance()
                .getInstalledAudioSermon(languageId, productId);
        if (audio == null) {
            /*
             * Not cached yet, so look it up through the content resolver.
             */
            audio = (config != null) ? AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(), config,
                    languageId, productId, (Boolean isCurrentRecord) -> Unit.INSTANCE) :
                    AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(),
                            languageId, productId, (Boolean isCurrentRecord) -> Unit.INSTANCE);
            if (audio.exists()) {
                AudioSermonFinder.getInstance()
                        .updateAudioSermons(audio);            // Cache the audio sermon into memory for later ops.
            } else {
                audio = new AudioSermonFile();
            }
        } else {

            /*
             * We have an Audio hit from the cache.
             */
            audio.duration();
        }
        return audio;
    }

    @Override
    public AudioSermonFile getAudioFilePath(AndroidAudioFinder.IConfigState config, String languageId, String productId,
                                            Function1<? super Boolean, Unit> callback) {
        AudioSermonFile audio = AudioSermonFinder.getInstance()
                .getInstalledAudioSermon(languageId, productId);
        if (audio == null) {
            /*
             * Not cached yet, so look it up through the content resolver.
             */
            audio = (config != null) ? AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(), config,
                    languageId, productId, callback) :
                    AndroidAudioFinder.Companion.findSermon(VgrApp.getVgrAppContext().getContentResolver(),
                            languageId, productId, callback);
            if (audio.exists()) {
                AudioSermonFinder.getInstance()
                        .updateAudioSermons(audio);            // Cache the audio sermon into memory for later ops.
            } else {
                audio = new AudioSermonFile();
            }
        } else {

            /*
             * We have an Audio hit from the cache.
             */
            audio.duration();
        }
        return audio;
    }
}
