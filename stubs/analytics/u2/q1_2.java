// A stand-in, not the analytics client itself: a plain replacement for its internals that SessionClient calls (see README).
package u2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics client's executor: b runs each task at once on the calling thread and
 * keeps it in posted. Tasks that answer a handle hand it reply.
 */
public class q1_2 {
    public final List<Runnable> posted = new ArrayList<>();
    public Bundle reply;
    public long c;

    public void b(Runnable task) {
        posted.add(task);
        task.run();
    }
}
