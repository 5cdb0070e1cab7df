// Stand-in for the cloud realtime database: the in-memory JSON tree that the c.c.b.o classes read
// and write, shared by the process and seeded once from a JSON resource. Plain values are String,
// Long, Double, Boolean and Map (a TreeMap, children in key order); ints become Long, floats
// Double, and the server-timestamp marker becomes the current time in milliseconds. Listener
// calls are posted to the main looper, never made inside the call that causes them.
package c.c.b.o.y;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import c.c.b.o.y.a1.QuerySpec;
import c.c.b.o.y.a1.j;

public class Store {

    private static final String TAG = "Store";

    private final Map<String, Object> root = new TreeMap<>();

    private final List<h> registrations = new ArrayList<>();

    private final Set<m> keptSynced = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A store holding the JSON object found at that class-path resource (empty if none). */
    public static Store seeded(String resource) {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) {
                Log.w(TAG, "no seed data at " + resource);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, count);
                }
                String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                Object seed = fromJson(new JSONTokener(text).nextValue());
                if (seed instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) seed).entrySet()) {
                        store.root.put((String) entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "can't read the seed data at " + resource, e);
        }
        // This machine's clock is the server's: the offset is always 0.
        Map<String, Object> info = new TreeMap<>();
        info.put("serverTimeOffset", 0L);
        store.root.put(".info", info);
        return store;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
            // Arrays become maps keyed by index and stay maps when read, while Firebase's getValue
            // returns such index-keyed children as a List.
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new TreeMap<>();
            for (int index = 0; index < array.length(); index++) {
                Object child = fromJson(array.get(index));
                if (child != null) {
                    map.put(String.valueOf(index), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return normalize(json, 0L);
    }

    /** Posts a call to the main looper. */
    public void post(Runnable call) {
        handler.post(call);
    }

    /** The current time of the store in milliseconds. */
    public long now() {
        return System.currentTimeMillis();
    }

    /** A copy of the value that the query selects. */
    public synchronized Object evaluate(QuerySpec spec) {
        Object value = at(spec.path);
        j params = spec.params;
        boolean plain = params.orderChild == null && !params.i() && !params.g() && params.limit == 0;
        if (plain || !(value instanceof Map)) {
            return copy(value);
        }
        final String orderChild = params.orderChild;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleEntry<String, Object>(
                    (String) child.getKey(), child.getValue()));
        }
        children.sort(new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
                int order = compareValues(orderValue(x, orderChild), orderValue(y, orderChild));
                return order != 0 ? order : x.getKey().compareTo(y.getKey());
            }
        });
        for (Iterator<Map.Entry<String, Object>> it = children.iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> child = it.next();
            Object order = orderValue(child, orderChild);
            if (params.i()) {
                int c = compareValues(order, params.c_4.getValue());
                if (c < 0 || c == 0 && params.d != null && child.getKey().compareTo(params.d) < 0) {
                    it.remove();
                    continue;
                }
            }
            if (params.g()) {
                int c = compareValues(order, params.e.getValue());
                if (c > 0 || c == 0 && params.f != null && child.getKey().compareTo(params.f) > 0) {
                    it.remove();
                }
            }
        }
        if (params.limit > 0 && children.size() > params.limit) {
            children = params.fromEnd
                    ? children.subList(children.size() - params.limit, children.size())
                    : children.subList(0, params.limit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), copy(child.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private static Object orderValue(Map.Entry<String, Object> child, String orderChild) {
        return orderChild == null ? null : childOf(child.getValue(), orderChild);
    }

    /**
     * Orders plain values: null, then false and true, then numbers, then text, then trees.
     */
    public static int compareValues(Object x, Object y) {
        int rank = Integer.compare(typeRank(x), typeRank(y));
        if (rank != 0) {
            return rank;
        }
        if (x instanceof Boolean) {
            return Boolean.compare((Boolean) x, (Boolean) y);
        }
        if (x instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        if (x instanceof String) {
            return ((String) x).compareTo((String) y);
        }
        return 0;
    }

    private static int typeRank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    /** The child of a plain value at that path (parts separated by '/'), or null. */
    public static Object childOf(Object value, String path) {
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** Sets the value at that path (null removes it) and tells the listeners. */
    public void write(m path, Object value) {
        synchronized (this) {
            put(path, normalize(value, now()));
            changed(java.util.Collections.singletonList(path));
        }
    }

    /** Sets each child (keys may be paths) below that path, then tells the listeners. */
    public void update(m path, Map<String, Object> children) {
        // Keys that overlap, one path inside another, are all applied in order here, whereas
        // Firebase refuses such an update with an exception.
        synchronized (this) {
            long time = now();
            List<m> paths = new ArrayList<>();
            Map<m, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children.entrySet()) {
                m childPath = path.child(child.getKey());
                paths.add(childPath);
                values.put(childPath, normalize(child.getValue(), time));
            }
            for (Map.Entry<m, Object> value : values.entrySet()) {
                put(value.getKey(), value.getValue());
            }
            changed(paths);
        }
    }

    /** Adds a listener registration and hands it the current value (posted). */
    public synchronized void add(h registration) {
        registrations.add(registration);
        registration.start();
    }

    /** Removes the registrations of that listener on that path. */
    public synchronized void remove(m path, Object listener) {
        for (Iterator<h> it = registrations.iterator(); it.hasNext(); ) {
            h registration = it.next();
            if (registration.listener() == listener && registration.spec.path.equals(path)) {
                it.remove();
            }
        }
    }

    /** Whether the registration is still there. */
    public synchronized boolean isActive(h registration) {
        return registrations.contains(registration);
    }

    /** Only records the keep-synced flag. */
    public synchronized void keepSynced(m path, boolean keep) {
        if (keep) {
            keptSynced.add(path);
        } else {
            keptSynced.remove(path);
        }
    }

    private void changed(List<m> paths) {
        for (h registration : new ArrayList<>(registrations)) {
            for (m path : paths) {
                if (registration.spec.path.related(path)) {
                    registration.refresh();
                    break;
                }
            }
        }
    }

    private Object at(m path) {
        Object value = root;
        for (String part : path.parts()) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void put(m path, Object value) {
        List<String> parts = path.parts();
        if (parts.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        chain.add(node);
        for (String part : parts.subList(0, parts.size() - 1)) {
            Object next = node.get(part);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(part, next);
            }
            node = (Map<String, Object>) next;
            chain.add(node);
        }
        String key = parts.get(parts.size() - 1);
        if (value != null) {
            node.put(key, value);
            return;
        }
        node.remove(key);
        // Trees don't keep empty children: remove the parents that were left empty.
        for (int depth = chain.size() - 1; depth > 0 && chain.get(depth).isEmpty(); depth--) {
            chain.get(depth - 1).remove(parts.get(depth - 1));
        }
    }

    /**
     * The plain form of a written value: ints become Long, floats Double, maps TreeMaps without
     * null children (an empty map is null), the server-timestamp marker becomes that time.
     */
    public static Object normalize(Object value, long time) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            if (value.equals(c.c.b.o.p.a)) {
                return time;
            }
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object plain = normalize(child.getValue(), time);
                if (plain != null) {
                    map.put(String.valueOf(child.getKey()), plain);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and plain Java objects are refused here, whereas Firebase's setValue stores a List
        // by index and an object by its properties.
        throw new c.c.b.o.d("Can't store a value of type " + value.getClass().getName());
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            map.put((String) child.getKey(), copy(child.getValue()));
        }
        return map;
    }
}
