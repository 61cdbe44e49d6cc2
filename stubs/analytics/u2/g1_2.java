// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class g1_2 extends Call {
    public g1_2(q1_2 executor, String first, String second, boolean flag, k0_2 handle) {
        super(executor, handle, first, second, flag);
    }
}
