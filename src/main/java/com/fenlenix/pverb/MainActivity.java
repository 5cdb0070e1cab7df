/*
 * Hosts the quiz fragments in one container and acts as the ProgressManager listener that drives a
 * splash dialog through loading, verb count and sync failure. It also schedules daily practice
 * reminders. onStart shows the splash while progress is not loaded, cancels any pending reminder
 * and records a session start after a gap of over 15 minutes. onStop stores the session end and,
 * with notifications on and enough items due, sets an alarm that reaches
 * LocalNotificationReceiver. onDestroy releases shared ProgressManager state only while this
 * instance is its listener, then clears ProgressManager.INSTANCE.
 */
package com.fenlenix.pverb;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.c.b.l.j0.s;
import c.c.b.l.t0;
import c.c.b.o.n;

import app.quiz.AppConfig;
import app.quiz.AppSession;
import app.quiz.StoreLinkClickListener;
import app.quiz.MainFragment;
import app.quiz.ProgressManager;
import app.quiz.TtsManager;
import app.quiz.SplashDialog;
import app.quiz.DataSync;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends AppCompatActivity
        implements ProgressManager.ProgressListener {
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * The fragment in activity_main_fragment_container: created in onCreate on a fresh start, or
     * looked up by MainFragment.TAG after a restore.
     */
    public Fragment mainFragment;

    /**
     * Callbacks notified in onProgressLoaded. A copy-on-write list lets a callback be removed
     * while the loop runs without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<ProgressManager.RemoteCallback> listeners;

    /**
     * Posts to the thread that created the activity; onPause drops everything queued on it.
     */
    public Handler handler = new Handler();
    public Runnable pendingRunnable = null;
    /**
     * While true, onBackPressed ignores the back key; onResume sets it back to false.
     */
    public boolean isBackBlocked;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        listeners = new CopyOnWriteArrayList<ProgressManager.RemoteCallback>();
        setContentView(R.layout.activity_main);

        // A restored activity already gets the fragment back from saved state, so adding another
        // would stack a duplicate; it is only looked up.
        if (instanceState == null) {
            mainFragment = new MainFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_fragment_container, mainFragment, MainFragment.TAG)
                    .commitAllowingStateLoss();
        } else {
            mainFragment = getFragmentManager().findFragmentByTag(MainFragment.TAG);
        }

        // The cast throws ClassCastException if the fragment does not implement FragmentHost,
        // while a null fragment casts without error.
        MainActivity.FragmentHost fragmentHost = (MainActivity.FragmentHost) this.mainFragment;

        // With readAgain false, the XML defaults are written only the first time, so values the
        // user changed are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Unless skipped, contentFlag is true only when the two stored strings match. With both
        // keys absent, the differing defaults make it false.
        if(!AppConfig.skipPrefCheck){
            String contentValue = sharedPref.getString(getString(R.string.pref_content_key), "");
            String contentCheck = sharedPref.getString(getString(R.string.pref_content_value), "can't be");
            AppConfig.contentFlag = contentValue.equals(contentCheck);
        }
        boolean ttsEnabled = sharedPref.getBoolean(getString(R.string.pref_key_tts_enabled), true);
        // The speech engine is started only when it is not ready yet and the TTS preference, which
        // defaults to true, is on.
        if(!TtsManager.isReady()){
            if(ttsEnabled){
                TtsManager.initEngine(null);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ProgressManager progressManager = ProgressManager.INSTANCE;
        // After a relaunch (Retry, failed sign-in) a newer MainActivity has taken the shared state
        // over; it is left alone.
        if (progressManager != null && progressManager.listener != this) {
            return;
        }
        // Speech is turned off first. Below, each DataSync listener is detached only when its
        // field is set, so a null field is skipped.
        TtsManager.setEnabled(false);
        if(progressManager != null){
            DataSync sync = progressManager.remoteSync;
            if(sync != null){
                if(sync.infoListener != null){
                    // detach listener from info
                    sync.database.b("info").c(sync.infoListener);
                }
                if(sync.verbsListener != null){
                    // detach listener from verbs
                    sync.database.b("verbs").c(sync.verbsListener);
                }

                if(sync.ranksListener != null){
                    // detach listener from ranks
                    sync.database.b("ranks").c(sync.ranksListener);
                }

                n userRef = sync.userRef;
                if(userRef != null){
                    userRef.a(sync.userDataListener);
                }

            }
        }
        // Clearing the singleton makes the next onStart find no ProgressManager and show the
        // splash again.
        ProgressManager.INSTANCE = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued runnables are dropped so none runs while paused. Passing null to
        // removeCallbacksAndMessages removes every callback and message on the handler.
        if (pendingRunnable != null) {
            handler.removeCallbacksAndMessages(pendingRunnable);
            pendingRunnable = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackBlocked = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String message;

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // app invite result
            case 105: {
                // Request 105 is the invite flow. On success, the number of invitation IDs sent is
                // logged, and nothing is logged when no IDs come back. Any other result shows a
                // toast and logs one failure.
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    if (ids != null) {
                        message = getString(R.string.invitation_sent_fmt, ids.length);
                        AppConfig.logAnalyticsEvent("invitations", "sent", ids.length);
                    }
                } else {
                    // Sending failed or it was canceled, show failure message to the user
                    message = getString(R.string.invitation_send_failed);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    AppConfig.logAnalyticsEvent("invitations", "failed", 1);

                }
            }
            break;
        }
    }

    public interface FragmentHost {
    }

    @Override
    public void onBackPressed() {
        if (isBackBlocked) return; // skip events until the lock is released
        FragmentManager manager = getFragmentManager();
        // Back first pops fragments added with toBackStack. Only with an empty back stack does the
        // default handling finish the activity.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void showFragment(Fragment fragment, boolean toBackStack, String tag) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // no transition animation from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transaction.setCustomAnimations(R.animator.oa_empty, R.animator.oa_empty);
        } else {
            // Older versions get four animators: enter and exit, then the pair used when the back
            // stack is popped.
            transaction.setCustomAnimations(
                    R.animator.oa_fade_slide_from_right, R.animator.oa_fade_slide_to_left,
                    R.animator.oa_fade_slide_from_left, R.animator.oa_fade_slide_to_right);
        }

        // replace removes whatever occupies the container. With toBackStack the transaction is
        // recorded, so onBackPressed can reverse it.
        transaction.replace(R.id.activity_main_fragment_container, fragment, tag);
        if (toBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing. Such a
        // transaction can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        ProgressManager pm = ProgressManager.INSTANCE;
        // The splash covers loading while there is no ProgressManager or no verbs yet.
        // onProgressLoaded dismisses it, and onStop removes it. With the verbs loaded this
        // activity takes the listener over, so an older one's onDestroy leaves the shared state.
        if(pm == null || pm.verbs.isEmpty()){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Create and show the dialog.
            SplashDialog splash = new SplashDialog();
            ft.add(splash, SplashDialog.TAG);
            ft.commitAllowingStateLoss();
        } else {
            pm.listener = this;
        }

        Context context = AppConfig.appContext;
        // Every reminder shares one PendingIntent, since the receiver and request code 0 are the
        // same and extras are ignored in matching. This therefore cancels whatever reminder is
        // set, whatever its exposures count.
        PendingIntent pendingIntent = buildReminderIntent(context, LocalNotificationReceiver.REMINDER_REQUEST_CODE, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

        // The session's auth listener is added here and removed in onStop, so it stays attached
        // only while the activity is started.
        AppSession session = AppSession.getInstance();
        final FirebaseAuth auth = session.auth;
        FirebaseAuth.AuthStateListener authListener = session.authListener;
        auth.d_3.add(authListener);
        s listenerHandler = auth.l_2;
        t0 notifyListener = new t0(auth, authListener);
        listenerHandler.c.post(notifyListener);
        // start a new session if the last one ended more than 15 minutes ago
        int sesEndTime = AppConfig.getIntPref("dsp_time_ses_end", 0);
        int sesStartTime = (int) (System.currentTimeMillis() / 1000);
        int GAP_FROM_LAST_SESSION = 15 * 60; //15 minutes
        if((sesStartTime - sesEndTime) > GAP_FROM_LAST_SESSION)
            AppConfig.putIntPref("dsp_time_ses_start", sesStartTime);

    }

    @Override
    public void onStop() {
        super.onStop();
        AppSession session = AppSession.getInstance();
        FirebaseAuth.AuthStateListener authListener = session.authListener;
        if(authListener != null)
            session.auth.d_3.remove(authListener);

        // The end is written on every stop, so onStart measures the gap from the latest one.
        int sesEndTime = (int) (System.currentTimeMillis() / 1000);
        AppConfig.putIntPref("dsp_time_ses_end", sesEndTime);

        if (AppConfig.getBoolPref(getString(R.string.pref_key_notifications), true)) {

            // countAtLevel gets the server time one day ahead. A reminder is set only if that
            // count exceeds 7, meaning at least 8 items.
            ProgressManager progressManager = ProgressManager.getInstance();
            // count items for future reminder
            int countReadyForReview = progressManager.countAtLevel(AppSession.getInstance().getServerTime() + 24 * 60 * 60);

            int minExposuresPerDay = 7;
            if (countReadyForReview > minExposuresPerDay) {
                int sesStartTime = AppConfig.getIntPref("dsp_time_ses_start", sesEndTime);
                // Start minus end, so zero or negative after a normal session. When no start was
                // stored, defaulting to sesEndTime makes it 0.
                int timePassedSinceStart = sesStartTime - sesEndTime;
                int minInterval = 20 * 60 * 60;
                int notificationSeconds = LocalNotificationReceiver.getRepeatIntervalSeconds();
                // The delay is clamped to 20 to 24 hours. In normal mode after a 600 s session,
                // 86400 - 600 = 85800, which is inside the range, so about 23.8 h. In fast mode, 7
                // - 600 = -593 is raised to 72000.
                int compoundInterval = Math.min(24 * 60 * 60, Math.max(minInterval, notificationSeconds + timePassedSinceStart));
                // schedule a reminder 20 to 24 hours ahead
                Context app = AppConfig.appContext;
                // This count is how many notifications the chain fires, since each delivery
                // decrements it and reschedules while it stays above zero. So 7 gives seven
                // reminders a day apart, and fast mode gives two.
                int exposuresLeft = AppConfig.isFastReminder ? 2 : minExposuresPerDay;
                MainActivity.scheduleReminder(app, LocalNotificationReceiver.REMINDER_REQUEST_CODE, compoundInterval, exposuresLeft);
            }
        }
        // Removing the splash on stop means a later onStart adds a fresh one rather than a second
        // copy.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment splash = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (splash != null)
            transaction.remove(splash);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm timeSeconds from now. Since the PendingIntent matches any
     * earlier reminder, this alarm replaces the old one. set() is inexact from API 19, so delivery
     * may be deferred.
     */
    public static void scheduleReminder(Context context, int notificationId, int timeSeconds, int exposures) {
        PendingIntent pendingIntent = buildReminderIntent(context, notificationId, exposures);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeSeconds);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Request code 0 is used for every notificationId, and extras do not count when PendingIntents
     * are matched, so all calls share one PendingIntent. FLAG_UPDATE_CURRENT overwrites its extras
     * with these, and FLAG_IMMUTABLE states the mutability that API 31 and later require.
     */
    public static PendingIntent buildReminderIntent(Context context, int notificationId, int exposures) {
        Intent broadcastIntent = new Intent(context, LocalNotificationReceiver.class);
        broadcastIntent.putExtra(LocalNotificationReceiver.EXTRA_NOTIF_ID, notificationId);
        broadcastIntent.putExtra(LocalNotificationReceiver.EXTRA_EXPOSURES, exposures);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    @Override
    public void onProgressLoaded() {
        // The splash is dismissed with state loss allowed, so this works even after state is
        // saved. Then every registered callback gets onSyncReady.
        Fragment fragment = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismissAllowingStateLoss();
        }
        for (ProgressManager.RemoteCallback listener : listeners) {
            listener.onSyncReady();
        }
    }

    @Override
    public void onVerbCountLoaded(int count) {
        Fragment fragment = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (fragment != null) {
            SplashDialog sd = (SplashDialog) fragment;
            TextView tvStatus = (TextView) sd.rootView.findViewById(R.id.tvVerbCount);
            if(tvStatus != null) {
                tvStatus.setText(sd.getString(R.string.verbs_found) + " " + String.valueOf(count));
                tvStatus.setVisibility(View.VISIBLE);
            }
            if(sd.rootView != null){
                // The hint timer restarts on each count, so the slow-loading hint appears only
                // after 30 s with no new count.
                sd.rootView.removeCallbacks(sd.slowLoadingHint);
                sd.rootView.postDelayed(sd.slowLoadingHint, 30 * 1000);
            }
        }
    }

    @Override
    public void onSyncFailed(int errorCode) {
        Fragment fragment = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if(fragment != null){
            SplashDialog splashDialog = (SplashDialog) fragment;
            // Nothing changes unless the splash is attached and has a view. Code 102 shows the
            // store button and returns before the retry button is set up. Every other code,
            // including unknown ones, shows its message and the retry button.
            if(splashDialog.isAdded() && splashDialog.rootView != null){
                TextView tvStatus = splashDialog.rootView.findViewById(R.id.tvLoading);

                splashDialog.rootView.removeCallbacks(splashDialog.slowLoadingHint);
                String errorMessage;
                switch (errorCode){
                    case 101:
                        errorMessage = "Database error.\nIt shouldn't happen...";
                        break;
                    case 103:
                        errorMessage = "Failed... please check your\nInternet connection";
                        break;
                    case 102:
                        // the app must be updated: offer the update button instead of retry
                        Button bUpdate = splashDialog.rootView.findViewById(R.id.bUpdate);
                        bUpdate.setVisibility(View.VISIBLE);
                        bUpdate.setOnClickListener(new StoreLinkClickListener(splashDialog));

                        errorMessage = "Failed... database has been upgraded and\nthis app needs an update";
                        tvStatus.setText(errorMessage);
                        splashDialog.rootView.findViewById(R.id.tvVerbCount).setVisibility(View.INVISIBLE);
                        return;
                    case 100:
                        errorMessage = "Database access failed.\nIt shouldn't happen...";
                        break;
                    case 104:
                        errorMessage = "Internal error, that's a bug!\nWe'll try to fix it ASAP.";
                        break;
                    default:
                        errorMessage = "Error";
                }

                tvStatus.setText(errorMessage);
                splashDialog.rootView.findViewById(R.id.tvVerbCount).setVisibility(View.INVISIBLE);
                Button bRetry = splashDialog.rootView.findViewById(R.id.bRetry);
                bRetry.setVisibility(View.VISIBLE);
                bRetry.setOnClickListener(splashDialog.retryClickListener);
            }
        }

    }

}
