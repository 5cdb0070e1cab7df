/*
 * Owns one static TextToSpeech engine and its settings. initEngine replaces any engine, prepares
 * the parameter maps and informs observers through notifier. The asynchronous init listener then
 * applies the voice or language and the saved rate on a worker thread, and may speak the greeting.
 * setEnabled builds or tears down the engine. The speak methods split text on "<pause>" markers,
 * and speakWithCallback adds a tagged closing silence so the caller's listener learns when
 * everything queued has finished.
 */
package app.quiz;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.fenlenix.pverb.R;

import app.util.DimenUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

public class TtsManager {
    /**
     * Null whenever no engine exists; isReady and every speak path check it.
     */
    public static TextToSpeech tts;
    /**
     * Read by the init listener, which clears it before it speaks the greeting.
     */
    public static boolean greetingPending;

    public static TtsNotifier notifier;
    /**
     * Carries the utteranceId "utt_final" for the closing silence of speakWithCallback.
     */
    public static HashMap<String, String> utteranceParams;
    /**
     * Passed with every spoken part; holds the volume preference, with a default of 0.75.
     */
    public static HashMap<String, String> speakParams;
    /**
     * Empty means the system default engine; after init it is filled in from the engine.
     */
    public static String engineName;

    /**
     * setChanged is protected in Observable; widening it lets TtsManager flag a change, without
     * which notifyObservers is a no-op.
     */
    public static class TtsNotifier extends Observable {
        @Override
        public void setChanged() {
            super.setChanged();
        }
    }

    public static class TtsInitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            // On ERROR the engine is shut down through setEnabled(false), which also notifies the
            // observers.
            if (status == TextToSpeech.ERROR) {
                TtsManager.setEnabled(false);
                return;
            }
            TextToSpeech textToSpeech = TtsManager.tts;
            // The engine can be gone before this callback arrives, e.g. after setEnabled(false);
            // this is logged and ignored.
            if (textToSpeech == null) {
                AppConfig.recordCrash(getTag(), "null", "tts");
                return;
            }
            // Afterwards engineName names the running engine instead of staying empty.
            if (TtsManager.engineName.isEmpty()) {
                TtsManager.engineName = TtsManager.tts.getDefaultEngine();
            }
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
            final String voice = prefs.getString(AppConfig.appContext.getString(R.string.pref_key_tts_voice), "");
            // The speed preference is stored as a string; a non-numeric value throws
            // NumberFormatException on this thread.
            final float speed = Float.parseFloat(prefs.getString(AppConfig.appContext.getString(R.string.pref_key_tts_speed), "1.0"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!voice.isEmpty()) {
                        // A saved voice name wins; otherwise plain English with no country is
                        // used.
                        TtsManager.setVoice(voice);
                    } else {
                        try {
                            TtsManager.tts.setLanguage(Locale.ENGLISH);
                        } catch (Exception e) {
                            AppConfig.recordCrash(TtsManager.getTag(), "set language", "");
                        }
                    }
                    // Applied after the voice; setSpeechRate first stops any queued speech.
                    TtsManager.setSpeechRate(speed);
                    // The greeting is spoken at most once per set flag, and only after voice and
                    // rate are applied.
                    if (TtsManager.greetingPending) {
                        TtsManager.greetingPending = false;
                        String hello = "Hello!";
                        TtsManager.speak(hello, false);
                    }
                }
            }).start();
        }
    }

    public static String getTag() {
        return TtsManager.class.getSimpleName();
    }

    // Voice names are "lll-CCC[-variant]"
    public static void setVoice(String voiceName) {
        // Names shorter than 7 characters make substring throw, which is caught and logged. E.g.
        // "eng-USA-x" gives language eng, country USA, variant x.
        try {
            String language = voiceName.substring(0, 3);
            String country = voiceName.substring(4, 7);
            tts.setLanguage(new Locale(language, country, voiceName.length() > 8 ? voiceName.substring(8) : ""));
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.logError(getTag(), "set voice " + voiceName, e);
        }
    }

    /**
     * Any running engine is stopped and shut down first, so only one instance exists; checkState
     * asserts it. A null engine falls back to the saved preference, and empty means the system
     * default.
     */
    public static void initEngine(String engine) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        utteranceParams = new HashMap<>();
        utteranceParams.put("utteranceId", "utt_final");
        speakParams = new HashMap<>();
        speakParams.put("volume", AppConfig.getStringPref("dsp_tts_volume", "0.75"));
        // The notifier survives engine restarts, so registered observers stay attached.
        if (notifier == null) {
            notifier = new TtsNotifier();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
        if (engine != null) {
            engineName = engine;
        } else {
            engineName = prefs.getString(AppConfig.appContext.getString(R.string.pref_key_tts_engine), "");
        }
        TtsInitListener listener = new TtsInitListener();
        DimenUtils.checkState(tts == null);
        // The three-argument constructor selects the named engine package, and the two-argument
        // one uses the default.
        if (engineName.isEmpty()) {
            tts = new TextToSpeech(AppConfig.appContext, listener);
        } else {
            tts = new TextToSpeech(AppConfig.appContext, listener, engineName);
        }
        // Observers are notified as soon as the instance exists, before onInit has run, so isReady
        // only means an engine object is present.
        TtsManager.notifier.setChanged();
        TtsManager.notifier.notifyObservers();
    }

    public static boolean isReady() {
        return tts != null;
    }

    /**
     * A change is flagged only when the state flips; notifyObservers is always called but does
     * nothing without a pending change.
     */
    public static void setEnabled(boolean enabled) {
        // Disabling stops, shuts down and drops the engine; the notifier may not exist yet if
        // initEngine never ran.
        if (!enabled && tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
            if (notifier != null) {
                notifier.setChanged();
            }
        } else if (enabled && tts == null) {
            // initEngine has already flagged and notified once, so flagging again here makes the
            // notifyObservers below send a second notification.
            initEngine(null);
            notifier.setChanged();
        }
        TtsNotifier ttsNotifier = notifier;
        if (ttsNotifier != null) {
            ttsNotifier.notifyObservers();
        }
    }

    public static void setSpeechRate(float rate) {
        // Without an engine the rate is dropped, not stored.
        if (tts == null) {
            return;
        }
        try {
            // stop() discards queued speech before the rate changes.
            tts.stop();
            tts.setSpeechRate(rate);
        } catch (Exception e) {
            AppConfig.logError(getTag(), "set speech rate " + String.valueOf(rate), e);
        }
    }

    /**
     * With interrupt set while speaking, the call only stops playback and str is dropped.
     * Otherwise "<pause>" splits the text: the first part uses QUEUE_FLUSH and later parts are
     * added (QUEUE_ADD) after 500 ms silences.
     */
    public static void speak(String str, boolean interrupt) {
        if (tts != null) {
            if (interrupt && tts.isSpeaking()) {
                tts.stop();
                return;
            }
            int queueFlag = TextToSpeech.QUEUE_FLUSH;
            // E.g. "a<pause>b" gives "a" and "b", with one 500 ms silence between them; text
            // without a marker gives one part.
            String[] parts = str.split("<pause>");
            // split drops trailing empty strings, so text made only of markers gives zero parts
            // and nothing is spoken.
            if (parts.length == 0) {
                return;
            }
            // QUEUE_FLUSH drops anything already queued, so a new call cuts off the previous
            // speech.
            tts.speak(parts[0], queueFlag, speakParams);
            for (int i = 1; i < parts.length; i++) {
                tts.playSilence(500L, TextToSpeech.QUEUE_ADD, null);
                tts.speak(parts[i], TextToSpeech.QUEUE_ADD, speakParams);
            }
        }
    }

    /**
     * Returns true when speech was queued. With no engine or empty text,
     * callback.onDone("utt_final") fires at once, so callers still see completion. With flush set
     * while speaking, it only stops, and the result is whether stop reported ERROR.
     */
    public static boolean speakWithCallback(String str, boolean flush, UtteranceProgressListener callback) {
        int queueFlag;
        // Both an engine and non-empty text are needed; otherwise the callback's onDone runs
        // synchronously on the caller's thread.
        if (tts != null && !str.isEmpty()) {
            if (flush && tts.isSpeaking()) {
                return tts.stop() == TextToSpeech.ERROR;
            }
            String[] parts = str.split("<pause>");
            if (parts.length == 0) {
                return false;
            }
            queueFlag = TextToSpeech.QUEUE_FLUSH;
            tts.speak(parts[0], queueFlag, speakParams);
            for (int i = 1; i < parts.length; i++) {
                // The pauses here last 1000 ms, twice as long as those in speak.
                tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
                tts.speak(parts[i], TextToSpeech.QUEUE_ADD, speakParams);
            }
            // The trailing 200 ms silence carries utteranceParams with id "utt_final", so it is
            // the last queued item; callbacks for other parts carry no id from this class.
            tts.playSilence(200L, TextToSpeech.QUEUE_ADD, utteranceParams);
            // Set after queuing, and it replaces any earlier listener, so only the latest caller
            // hears completion.
            tts.setOnUtteranceProgressListener(callback);
            return true;
        }
        callback.onDone("utt_final");
        return false;
    }
}
