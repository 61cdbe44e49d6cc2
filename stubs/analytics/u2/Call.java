// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

/**
 * Base of the stand-in tasks: each keeps the executor, its arguments and its handle (null for
 * calls that answer nothing); running it answers the handle with the executor's reply.
 */
public abstract class Call implements Runnable {
    public final q1_2 executor;
    public final Object[] args;
    public final k0_2 handle;

    protected Call(q1_2 executor, k0_2 handle, Object... args) {
        this.executor = executor;
        this.handle = handle;
        this.args = args;
    }

    @Override
    public void run() {
        if (handle != null) {
            handle.a(executor.reply);
        }
    }
}
