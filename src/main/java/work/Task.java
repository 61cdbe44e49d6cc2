package work;

/**
 * A piece of work that computes one value; DispatchTask kind 3 runs it and hands the value to a
 * ResultCallback.
 */
public interface Task {
    Object compute() throws Exception;
}
