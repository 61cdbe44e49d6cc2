// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

import android.os.Bundle;

/**
 * Stand-in task posted by SessionClient.
 */
public class y0_2 extends Call {
    public y0_2(q1_2 executor, String value, int kind) {
        super(executor, null, value, kind);
    }

    public y0_2(q1_2 executor, Bundle property, int kind) {
        super(executor, null, property, kind);
    }

    public y0_2(q1_2 executor, k0_2 handle, int kind) {
        super(executor, handle, kind);
    }
}
