// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

import android.os.Bundle;

/**
 * Stand-in task posted by SessionClient.
 */
public class z0 extends Call {
    public z0(q1_2 executor, String event, String origin, Bundle params) {
        super(executor, null, event, origin, params);
    }
}
