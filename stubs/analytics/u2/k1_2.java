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
