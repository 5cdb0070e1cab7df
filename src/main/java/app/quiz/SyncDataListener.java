/*
 * Handles one read of stored sync data by scanning the snapshot's children, then passing a map of
 * local preference values to root's a. Keys starting with an underscore carry metadata: "_score"
 * is read as a long and "_ur" as a double. Any other key naming a known question counts as
 * verified when its stored string equals that question's encoded schedule.
 */
package app.quiz;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyncDataListener implements c.c.b.o.u { 
	public final DataSync sync; 

	public final c.c.b.o.e root;
	public final Map<?, ?> questions;
	public final long minScore;

	public SyncDataListener(final DataSync sync, final Map<?, ?> questions, long minScore, final c.c.b.o.e root) {
		this.sync = sync;
		this.questions = questions;
		this.minScore = minScore;
		this.root = root;
	}		

	@Override
	public void a(c.c.b.o.c_2 error) {
		// read errors are ignored
	}
	
	@Override
	public void a(c.c.b.o.b_2 dataSnapshot) {
		final Set<String> verified = new HashSet<String>();
		long score = 0;
		double remoteRank = 0;
		c.c.b.o.b_2.a children = dataSnapshot.a();
		while (children.val$c.hasNext()) {
			c.c.b.o.a0.m child = children.val$c.next();
			c.c.b.o.e keySnap = dataSnapshot.b.b(child.a.c_4);
			c.c.b.o.a0.i valueSnap = c.c.b.o.a0.i.b(child.b);
			String id = keySnap.b(); 
			if (id.startsWith("_")) {
				if (id.equals("_score")) {
		    		score = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), Long.class).longValue();
				} else if (id.equals("_ur")) {
		    		remoteRank = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), Double.class).doubleValue();
				}
			} else if (questions.containsKey(id)) {
	    		String value = c.c.b.o.y.z0.p.a_2.a(valueSnap.c_4.getValue(), String.class);
	    		Question question = (Question) questions.get(id);
	    		if (question.schedule.encoded.equals(value)) {
		    		verified.add(id);
	 			}
			}
		}
		double userRate = AppSession.getInstance().rank;
		
		Map<String, Object> updates = new HashMap<String, Object>();
		// Every preference key that was not verified goes into updates with its string value.
		for (String key: DataSync.prefs.getAll().keySet()) {
			if (verified.contains(key)) {
				continue; // unverified preferences only
			}
			String value = DataSync.prefs.getString(key, "");
			updates.put(key, value);
		}
		// score stays 0 when "_score" is absent, so a positive minScore is then added too, along
		// with the user's rank and a true flag under "_" plus the user key.
		if (score < minScore) {
			updates.put("_score", minScore);
			updates.put("_ur", userRate);
			updates.put("_" + AppSession.getInstance().userKey, true);
		}
		root.a(updates);
		
		// cast to Object to call the single-value overload rather than the map one
		sync.database.b("usync").b("_timestamps").b(AppSession.getInstance().getUid()).a((Object) c.c.b.o.p.a);
	}
}
