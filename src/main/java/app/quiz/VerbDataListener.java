package app.quiz;

/**
 * Reads the top-level sync data. callback must be a ProgressManager; any other ResultCallback
 * fails the cast.
 */
public class VerbDataListener implements c.c.b.o.u {
	public final DataSync sync;
	public final DataSync.ResultCallback callback;

	public VerbDataListener(DataSync sync, DataSync.ResultCallback callback) {
		this.sync = sync;
		this.callback = callback;
	}

	@Override
	public void a(c.c.b.o.b_2 snapshot) {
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
			// Versions compare part by part, as numbers. An app older than min_app_version reports
			// 102. Otherwise the verbs and ranks listeners are each attached once, so repeated
			// updates add no duplicates.
			if (compareVersions(AppConfig.getAppVersion(), minVersion) < 0) {
				if (callback != null) {
					((ProgressManager) callback).onSyncError(102);
				}
			} else {
				if (sync.verbsListener == null) {
					sync.verbsListener = new VerbsListener(sync, callback);
					sync.database.b("verbs").b(sync.verbsListener);
				}
				if (sync.ranksListener == null) {
					sync.ranksListener = new RanksListener(sync, callback);
					sync.database.b("ranks").b(sync.ranksListener);
				}
			}
		} else {
			// Data without min_app_version reports 104.
			if (callback != null) {
				((ProgressManager) callback).onSyncError(104);
			}
		}
	}

	/**
	 * Compares dotted versions part by part. The longer run of digits is the larger number, so
	 * 1.10 is newer than 1.9, and a missing part counts as 0.
	 */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (d != 0) return d;
		}
		return 0;
	}

	@Override
	public void a(c.c.b.o.c_2 error) {
		// Any read error reports 103.
		if (callback != null) {
			((ProgressManager) callback).onSyncError(103);
		}
	}
}
