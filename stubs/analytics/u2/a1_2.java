package u2;

/**
 * Stand-in task posted by SessionClient.
 */
public class a1_2 extends Call {
    public a1_2(q1_2 executor, String origin, String property, k0_2 handle) {
        super(executor, handle, origin, property);
    }
}
