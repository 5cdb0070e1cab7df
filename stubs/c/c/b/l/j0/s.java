// Stand-in for the cloud sign-in client: the holder of the main-looper handler that delivers
// sign-in state changes.
package c.c.b.l.j0;

import android.os.Handler;
import android.os.Looper;

public class s {

    public final Handler c = new Handler(Looper.getMainLooper());
}
