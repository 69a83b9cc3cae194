package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's media player, with looping mended: when a looping clip reaches its end, the
 * stock shadow schedules the next end twice (once as it restarts, once after the end event), so
 * the pending events of a looping player double every loop and a minute of background music
 * floods the main looper. Here the restart schedules nothing and the end event's own scheduling
 * is the only one. Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowLoopingMediaPlayer extends ShadowMediaPlayer {
	private boolean restarting;

	/** The end event asks this first, then restarts a looping clip. */
	@Implementation
	@Override
	protected boolean isLooping() {
		restarting = super.isLooping();
		return restarting;
	}

	@Override
	public boolean isReallyPlaying() {
		if (restarting) {
			restarting = false;
			return false;
		}
		return super.isReallyPlaying();
	}
}
