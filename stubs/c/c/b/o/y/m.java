// Stand-in for the cloud realtime database client: a path in the tree, as its list of keys.
package c.c.b.o.y;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class m {

    /** The root. */
    public static final m f = new m(Collections.<String>emptyList());

    private final List<String> parts;

    private m(List<String> parts) {
        this.parts = Collections.unmodifiableList(parts);
    }

    /** The path below this one; the name may hold several keys separated by '/'. */
    public m child(String name) {
        List<String> more = new ArrayList<>(parts);
        for (String part : name.split("/")) {
            if (!part.isEmpty()) {
                more.add(part);
            }
        }
        return new m(more);
    }

    /** The keys from the root down. */
    public List<String> parts() {
        return parts;
    }

    /** The last key, null for the root. */
    public String key() {
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    /** Whether one path holds the other (or they are the same). */
    public boolean related(m other) {
        int common = Math.min(parts.size(), other.parts.size());
        return parts.subList(0, common).equals(other.parts.subList(0, common));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof m && ((m) o).parts.equals(parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", parts);
    }
}
