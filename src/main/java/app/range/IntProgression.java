package app.range;

/**
 * The ints from first to last by step. last is the last value reached from first by whole steps
 * without passing endInclusive, so IntProgressionIterator can stop on it: 1, 10, step 4 gives
 * last 9.
 */
public class IntProgression
{
    public final int first;
    public final int last;
    public final int step;
    
    public IntProgression(int start, int endInclusive, int step) {
        super();
        this.first = start;
        this.step = step;
        if (step > 0) {
            this.last = start >= endInclusive ? endInclusive : endInclusive - mod(mod(endInclusive, step) - mod(start, step), step);
        } else {
            this.last = start <= endInclusive ? endInclusive : endInclusive + mod(mod(start, -step) - mod(endInclusive, -step), -step);
        }
    }
    
    // Empty when step points away from last, e.g. 5..1 with step 1.
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }
    
    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }
}
