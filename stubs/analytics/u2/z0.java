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
