// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the analytics client's result handle: a answers it once, f waits up to a timeout in
 * ms for the answer (null if none came), and the answer's value is kept under "r".
 */
public class k0_2 {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile Bundle result;

    public void a(Bundle result) {
        this.result = result;
        answered.countDown();
    }

    public Bundle f(long timeout) {
        try {
            answered.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result;
    }

    public String h(long timeout) {
        Bundle bundle = f(timeout);
        return bundle == null ? null : bundle.getString("r");
    }

    public Object C(Bundle bundle, Class type) {
        if (bundle == null) {
            return null;
        }
        return type.cast(bundle.get("r"));
    }
}
