// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class a1_2 extends Call {
    public a1_2(q1_2 executor, String origin, String property, k0_2 handle) {
        super(executor, handle, origin, property);
    }
}
