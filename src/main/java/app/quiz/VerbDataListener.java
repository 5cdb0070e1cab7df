package app.quiz;

/**
 * Reads the top-level sync data. callback must be a ProgressManager; any other ResultCallback
 * fails the cast.
 */
public class VerbDataListener implements c.c.b.o.u {
	public final DataSync progress;
	public final DataSync.ResultCallback callback;

	public VerbDataListener(DataSync progress, DataSync.ResultCallback callback) {
		this.progress = progress;
		this.callback = callback;
	}

	@Override
	public void a(c.c.b.o.b_2 snapshot) {
		new StringBuilder("fb load info onDataChange: ").append(snapshot.d()).toString();
		if (snapshot.b("verb_count")) {
			long countlong = c.c.b.o.y.z0.p.a_2.a(snapshot.a("verb_count").a.c_4.getValue(), Long.class).longValue();
			if (callback != null) {
				ProgressManager.ProgressListener listener = ((ProgressManager) callback).listener;
				if (listener != null) {
					// The long count is narrowed to int.
					listener.onVerbCountLoaded((int) countlong);
				}
			}
		}
		if (snapshot.b("min_app_version")) {
			String minVersion = c.c.b.o.y.z0.p.a_2.a(snapshot.a("min_app_version")
					.a.c_4.getValue(), String.class);
			// Versions compare as strings, char by char. An app older than min_app_version reports
			// 102. Otherwise the verbs and ranks listeners are each attached once, so repeated
			// updates add no duplicates.
			if (AppConfig.getAppVersion().compareTo(minVersion) < 0) {
				if (callback != null) {
					((ProgressManager) callback).onSyncError(102);
				}
			} else {
				if (progress.verbsListener == null) {
					progress.verbsListener = new VerbsListener(progress, callback);
					progress.database.b("verbs").b(progress.verbsListener);
				}
				if (progress.ranksListener == null) {
					progress.ranksListener = new RanksListener(progress, callback);
					progress.database.b("ranks").b(progress.ranksListener);
				}
			}
		} else {
			// Data without min_app_version reports 104.
			if (callback != null) {
				((ProgressManager) callback).onSyncError(104);
			}
		}
	}

	@Override
	public void a(c.c.b.o.c_2 error) {
		String message = error.b;
		// Any read error reports 103.
		if (callback != null) {
			((ProgressManager) callback).onSyncError(103);
		}
	}
}
