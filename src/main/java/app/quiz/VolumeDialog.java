/*
 * Shows a dialog with two sliders, one for effect sound volume, stored as an int, and one for
 * speech volume, stored as a fraction string. Each slider change plays a preview 50 ms later. The
 * sound slider saves its value at once, while the speech slider only updates the shared speech
 * parameters until OK stores it. OK saves both and tells a SettingsFragment target to refresh;
 * Cancel puts back the sound volume read when the dialog opened.
 */
package app.quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.fenlenix.pverb.R;

import java.util.HashMap;

public class VolumeDialog extends DialogFragment {
	public static final String TAG = VolumeDialog.class.getSimpleName();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = View.inflate(getActivity(), R.layout.df_volume, null);
		
		final SeekBar sbVolume = (SeekBar) view.findViewById(R.id.sbVolume);
		final int currVolume = AppConfig.getIntPref("dsp_sound_volume", 75);
		sbVolume.setProgress(currVolume);
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(final SeekBar sb, int progress, boolean fromUser) {
				AppConfig.putIntPref("dsp_sound_volume", sb.getProgress());
				sb.postDelayed(new Runnable() {
					public void run() {
						SoundPlayer.getInstance().playCorrectSound();
					}
				}, 50);
			}

			@Override public void onStartTrackingTouch(SeekBar sb) { }

			@Override public void onStopTrackingTouch(SeekBar sb) { }

		});

		final SeekBar sbTtsVolume = (SeekBar) view.findViewById(R.id.sbTtsVolume);
		// The speech level is kept as a fraction string, so "0.75" shows as 75 on the slider, and
		// 75 is saved back as "0.75".
		sbTtsVolume.setProgress((int) (100 * Float.parseFloat(AppConfig.getStringPref("dsp_tts_volume", "0.75"))));
		sbTtsVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(final SeekBar sb, int progress, boolean fromUser) {
				final String volume = String.valueOf(progress / 100f);
				// The level goes into the shared speakParams map, when that map exists, before the
				// "hello" preview is spoken.
				final HashMap<String, String> params = TtsManager.speakParams;
				if (params != null) {
					params.put("volume", volume);
				}
				sb.postDelayed(new Runnable() {
					public void run() {
						TtsManager.speak("hello", true);
					}
				}, 50);
			}

			@Override public void onStartTrackingTouch(SeekBar sb) { }

			@Override public void onStopTrackingTouch(SeekBar sb) { }

		});

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.pref_title_sounds_volume))
			.setView(view)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					AppConfig.commitIntPref("dsp_sound_volume", sbVolume.getProgress());
					AppConfig.putStringPref("dsp_tts_volume", String.valueOf(sbTtsVolume.getProgress() / 100f));
					
					final Fragment target = getTargetFragment();
			    	if (target instanceof SettingsFragment) {
				    	final SettingsFragment settings = (SettingsFragment) target;
						settings.updateSoundsVolume();
			    	}
					VolumeDialog.this.dismissAllowingStateLoss();
				}
			 })
			 .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Restoring currVolume undoes the sound saves made while dragging; the speech
					// preference is written only by OK, so it needs no undo here.
					AppConfig.commitIntPref("dsp_sound_volume", currVolume);
					VolumeDialog.this.dismiss();
				}
			 })
			 .create();
		return dialog;
	}
	
}
