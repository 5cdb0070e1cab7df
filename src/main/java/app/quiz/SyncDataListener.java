package app.quiz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyncDataListener implements c.c.b.o.u { 
	public final DataSync dataRoot; 

	public final c.c.b.o.e root;
	public final Map<?, ?> validators;
	public final long minScore;

	public SyncDataListener(final DataSync dataRoot, final Map<?, ?> validators, long minScore, final c.c.b.o.e root) {
		this.dataRoot = dataRoot;
		this.validators = validators;
		this.minScore = minScore;
		this.root = root;
	}		

	@Override
	public void a(c.c.b.o.c_2 error) {
		final String message = error.b;
	}
	
	@Override
	public void a(c.c.b.o.b_2 dataSnapshot) {
		final long startTime = System.nanoTime();
		final Set<String> verified = new HashSet<String>();
		long score = 0;
		double undoRate = 0;
		c.c.b.o.b_2.a children = (c.c.b.o.b_2.a) dataSnapshot.a();
		while (children.val$c.hasNext()) {
			c.c.b.o.a0.m e = (c.c.b.o.a0.m) children.val$c.next();
			c.c.b.o.e keySnap = dataSnapshot.b.b(e.a.c_4);
			c.c.b.o.a0.i valueSnap = c.c.b.o.a0.i.b(e.b);
			String id = keySnap.b(); 
			// Keys starting with "_" are metadata. Only "_score" and "_ur" are read; other such
			// keys are ignored.
			if (id.startsWith("_")) {
				if (id.equals("_score")) {
		    		score = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), Long.class).longValue();
				} else if (id.equals("_ur")) {
		    		undoRate = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), Double.class).doubleValue();
				}
			} else if (validators.containsKey(id)) {
	    		String value = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), String.class);
	    		Question validator = (Question) validators.get(id);
	    		if (validator.schedule.encoded.equals(value)) {
		    		verified.add(id);
	 			}
			}
		}
		final long endTime = System.nanoTime();
		final long duration = (endTime - startTime) / 1000000L;
		double userRate = AppSession.getInstance().rank;
		
		final int local = DataSync.prefs.getAll().size();

		Map<String, Object> validatedData = new HashMap<String, Object>();
		// Sends every local preference except those whose remote copy matched.
		for (String key: DataSync.prefs.getAll().keySet()) {
			if (verified.contains(key)) {
				continue; // unverified preferences only
			}
			@SuppressWarnings("unused")
			String s = DataSync.prefs.getString(key, "?!impossible");
			String value = DataSync.prefs.getString(key, "");
			
			value.length();
			validatedData.put(key, value);
		}
		// When the remote score is below minScore, it is raised to minScore. The local rate and a
		// "_"-prefixed name flag set to true are sent with it.
		if (score < minScore) {
			validatedData.put("_score", minScore);
			validatedData.put("_ur", userRate);
			validatedData.put("_" + AppSession.getInstance().userKey, true);
		}
		root.a(validatedData);
		
		// cast to Object to call the single-value overload rather than the map one
		dataRoot.database.b("usync").b("_timestamps").b(AppSession.getInstance().getUid()).a((Object) c.c.b.o.p.a);
	}
}
