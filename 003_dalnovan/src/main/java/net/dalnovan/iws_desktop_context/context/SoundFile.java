/*
 * Names the two sound files that RuntimeManager.getSoundFile resolves to URLs.
 */
package net.dalnovan.iws_desktop_context.context;

public enum SoundFile {
    AUDIO_MOTO_SOUND,
    AUDIO_NEW_MSG
}
