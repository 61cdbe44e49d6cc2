/*
 * Inclusive int range with step 1, using the first and last fields inherited from IntProgression.
 * Every empty range (first > last) equals every other empty range and hashes to -1, so (1,0) and
 * (5,2) compare equal.
 */
package app.range;

public final class IntRange
    extends IntProgression
{
    public static final IntRange empty;
    
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof IntRange && (
                isEmpty() && ((IntRange)obj).isEmpty() || 
                first == ((IntRange)obj).first && last == ((IntRange)obj).last);
    }
    
    @Override
    public final int hashCode() {
        return isEmpty() ? -1 : first * 31 + last;
    }
    
    @Override
    public final boolean isEmpty() {
        return first > last;
    }
    
    @Override
    public final String toString() {
        return new StringBuilder().append(first).append("..").append(last).toString();
    }
    
    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
    
    static {
        // empty is an instance whose first exceeds its last; toString prints it as 1..0.
        empty = new IntRange(1, 0);
    }
}
