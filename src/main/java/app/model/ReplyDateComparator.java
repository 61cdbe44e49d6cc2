/*
 * Orders replies by ascending date; Message relies on this so that its last reply is the newest.
 */
package app.model;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReplyDateComparator<T> implements Comparator
{
    @Override
    public final int compare(final Object t, final Object t2) {
        return ComparisonsKt.compareValues(((Reply)t).date, ((Reply)t2).date);
    }
}
