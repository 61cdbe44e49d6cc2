// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class j1_2 extends Call {
    public j1_2(q1_2 executor, String name, k0_2 handle) {
        super(executor, handle, name);
    }
}
