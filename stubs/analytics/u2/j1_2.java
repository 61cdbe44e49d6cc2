package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class j1_2 extends Call {
    public j1_2(q1_2 executor, String name, k0_2 handle) {
        super(executor, handle, name);
    }
}
