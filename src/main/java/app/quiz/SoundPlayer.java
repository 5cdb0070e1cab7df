/*
 * Loads nine fail clips and three correct clips into one SoundPool and plays a random clip of the
 * asked kind. Clips are sorted into the two lists as each load completes, using the id of the
 * first correct clip as the boundary. The split assumes sample ids rise in load order. Until a
 * kind's clips finish loading, its play call does nothing. Volume is the user's percentage
 * preference times the music stream's share of its maximum.
 */
package app.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.util.DimenUtils;

import com.fenlenix.pverb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. AppConfig.appContext must be set before the first getInstance call.
 */
public class SoundPlayer {
	public static final String TAG = SoundPlayer.class.getSimpleName();
	/**
	 * Created on the first getInstance call.
	 */
	public static SoundPlayer instance;

	public SoundPool soundPool;
	public int correctBellBaseId;
	public List<Integer> failSoundIds = new ArrayList<>();
	public List<Integer> correctSoundIds = new ArrayList<>();

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}

		return instance;
	}

	public SoundPlayer() {
		// Up to three clips can sound at once, on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int id, int status) {
				// Status 0 means the load succeeded; failed clips go into neither list, so they
				// are never picked.
				if (status == 0) {
					if (id >= correctBellBaseId) {
						correctSoundIds.add(id);
					} else {
						failSoundIds.add(id);
					}
				}
			}
		});

		Context context = AppConfig.appContext;
		soundPool.load(context, R.raw.fail_bark, 1);
		soundPool.load(context, R.raw.fail_bark_2, 1);
		soundPool.load(context, R.raw.fail_duck, 1);
		soundPool.load(context, R.raw.fail_glass_1, 1);
		soundPool.load(context, R.raw.fail_glass_2, 1);
		soundPool.load(context, R.raw.fail_growl, 1);
		soundPool.load(context, R.raw.fail_lamb, 1);
		soundPool.load(context, R.raw.fail_sheep, 1);
		soundPool.load(context, R.raw.fail_splash, 1);
		// Ids at or above this one are filed as correct sounds.
		correctBellBaseId = soundPool.load(context, R.raw.correct_bell_2, 1);
		soundPool.load(context, R.raw.correct_bell_3, 1);
		soundPool.load(context, R.raw.correct_bell_4, 1);

	}

	public void playCorrectSound() {
		if (!correctSoundIds.isEmpty()) {
			playSound(correctSoundIds.get(DimenUtils.random.nextInt(correctSoundIds.size())));
		}
	}

	public void playFailSound() {
		if (!failSoundIds.isEmpty()) {
			playSound(failSoundIds.get(DimenUtils.random.nextInt(failSoundIds.size())));
		}
	}

	public final void playSound(int id) {
		AudioManager audio = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);

		float streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Stored as a percentage; the default of 75 gives 0.75.
		float userVolume = AppConfig.getIntPref("dsp_sound_volume", 75) * 0.01F;

		// With the stream at 10 of 15 and the preference at 75, the volume is 0.75 × 0.667 = 0.5.
		float playVolume = userVolume * (streamVolume / maxVolume);

		// Priority 1, no looping, normal playback rate.
		soundPool.play(id, playVolume, playVolume, 1, 0, 1.0F);
	}
}
