// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class e1_2 extends Call {
    public e1_2(q1_2 executor, k0_2 handle, int kind) {
        super(executor, handle, kind);
    }
}
