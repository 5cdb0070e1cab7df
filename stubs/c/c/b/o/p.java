// Stand-in for the cloud realtime database client: the server-timestamp marker. The store writes
// its current time in milliseconds wherever this map is written.
package c.c.b.o;

import java.util.Collections;
import java.util.Map;

public class p {

    public static final Map<String, String> a = Collections.singletonMap(".sv", "timestamp");
}
