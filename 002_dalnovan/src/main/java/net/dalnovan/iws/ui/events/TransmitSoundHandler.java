/*
 * Plays a transmit sound effect each time an AudioMuteChangedEvent reports transmitting, unless
 * the settings' split ratio is at or below -50.
 */
package net.dalnovan.iws.ui.events;

import net.dalnovan.client.audio.SoundPlayer;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.SoundEffect;
import net.dalnovan.iws.events.AudioMuteChangedEvent;

import org.greenrobot.eventbus.Subscribe;

public final class TransmitSoundHandler {


	private final ApplicationContext client;

	public TransmitSoundHandler(ApplicationContext client) {
		this.client = client;
		this.client.register(this);
	}

	@Subscribe
	public final void onAudioTransmit(AudioMuteChangedEvent event) {
		// Example: a split ratio of -50.0 keeps the sound off and -49.0 plays it; the same ratio
		// is also passed to the player.
		boolean audioOn = client.getSettings().getSplitRatio() > -50.0f;
		if (event.isTransmitting() && audioOn) {
			// Play the transmit sound.
			SoundPlayer player = SoundPlayerFactory.create();
			player.startPlaying(SoundEffect.AUDIO_MOTO_SOUND.getUrl(), false, client.getSettings().getSplitRatio());
		}
	}
}
