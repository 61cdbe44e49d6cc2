package app.executor;

/**
 * The executor handed to a ServiceBundle.
 */
public interface Executor2 {
}
