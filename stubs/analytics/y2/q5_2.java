// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package y2;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics client's session interface, with the calls SessionClient makes.
 */
public interface q5_2 {
    void a(String event);

    long b();

    void c(String event, String origin, Bundle params);

    List d(String origin, String conditionalUserProperty);

    Map e(String first, String second, boolean flag);

    String f();

    String g();

    void h(String value);

    String i();

    String j();

    int k(String name);

    void l(Bundle conditionalUserProperty);

    void m(String origin, String event, Bundle bundle);
}
