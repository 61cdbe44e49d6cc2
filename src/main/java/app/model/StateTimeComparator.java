/*
 * Swapping the arguments reverses compareValues, so states without a timestamp, which
 * compareValues ranks lowest, end up last.
 */
package app.model;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders states from newest to oldest
public final class StateTimeComparator<T> implements Comparator
{
    @Override
    public final int compare(final Object t, final Object t2) {
        return ComparisonsKt.compareValues(((DriverState)t2).timestamp, ((DriverState)t).timestamp);
    }
}
