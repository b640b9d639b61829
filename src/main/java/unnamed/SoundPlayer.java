/*
 * Process-wide holder of a SoundPool with two preloaded fanfare clips played on the music stream.
 * initVolumeControl must run first: it creates the single instance from the application context,
 * so the pool is not tied to the calling activity, and it points the activity's volume keys at the
 * music stream. Until then getInstance returns null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gardato.rpgtodo.R;

public final class SoundPlayer {
	
	private static SoundPlayer instance;
	private static Object lock = new Object();
	
	public static void initVolumeControl(Activity activity) {
		
		if (SoundPlayer.instance == null) {
			
			synchronized (SoundPlayer.lock) {
				
				if (SoundPlayer.instance == null) {
					
					SoundPlayer.instance = new SoundPlayer(
							activity.getApplicationContext());
				}
			}
		}		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public static void useMusicVolume(Activity activity) {
		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Up to four streams can play at once.
	 */
	private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private int fanfareLongId;
	private int fanfareShortId;
	
	private SoundPlayer(Context context) {
		
		this.fanfareLongId = this.soundPool.load(context, R.raw.fanfare_long, 1);
		this.fanfareShortId = this.soundPool.load(context, R.raw.fanfare_short, 1);
	}
	
	public static SoundPlayer getInstance() {
		
		return SoundPlayer.instance;
	}
	
	public void playFanfareLong(Context context) {
		
		this.playSound(context, this.fanfareLongId);		
	}
	
	public void playFanfareShort(Context context) {
		
		this.playSound(context, this.fanfareShortId);		
	}
	
	private void playSound(Context context, int soundId) {
		
		AudioManager audioManager = 
				(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales by the device's music volume, for example 7 of 15 plays at about 0.47 on both
		// channels, with priority 1, no loop and normal rate.
		float volume = currentVolume / maxVolume;		
		this.soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
	}
}
