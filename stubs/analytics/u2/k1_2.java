// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

import android.os.Bundle;

/**
 * Stand-in task posted by SessionClient.
 */
public class k1_2 extends Call {
    public k1_2(q1_2 executor, String origin, String event, Bundle bundle) {
        super(executor, null, origin, event, bundle);
    }
}
