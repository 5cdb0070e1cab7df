// Stand-in for the cloud sign-in client: the signed-in user, made from the account that the
// phone's sign-in returned. The uid is derived from the email, so one account always gets the
// same uid.
package c.c.b.l.j0;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class b0 extends c.c.b.l.r {

    /** What the user is. */
    public static class Info {

        /** The uid. */
        public final String c;

        /** The display name (null if the account has none). */
        public final String e;

        /** The email. */
        public final String h;

        Info(String uid, String name, String email) {
            this.c = uid;
            this.e = name;
            this.h = email;
        }
    }

    public final Info d_3;

    public b0(String email, String name) {
        String uid = UUID.nameUUIDFromBytes(
                email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        this.d_3 = new Info(uid, name, email);
    }

    @Override
    public boolean g() {
        return false;
    }
}
