/*
 * Orders MatchGroup objects ascending by their match field using compareValues, which sorts null
 * before any value.
 */
package app.licence;

import java.util.Comparator;

import app.model.MatchGroup;
import kotlin.comparisons.ComparisonsKt;

public final class GroupComparator<T> implements Comparator<MatchGroup> {
    @Override
    public int compare(MatchGroup o, MatchGroup o2) {
        return ComparisonsKt.compareValues(o.match, o2.match);
    }
}
