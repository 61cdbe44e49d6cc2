package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class e1_2 extends Call {
    public e1_2(q1_2 executor, k0_2 handle, int kind) {
        super(executor, handle, kind);
    }
}
