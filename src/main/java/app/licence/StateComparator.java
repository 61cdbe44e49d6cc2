/*
 * Orders StateOption objects ascending by id using compareValues, so null ids come first.
 */
package app.licence;

import java.util.Comparator;

import app.model.StateOption;
import kotlin.comparisons.ComparisonsKt;

public final class StateComparator<T> implements Comparator<StateOption> {
    @Override
    public int compare(StateOption o, StateOption o2) {
        return ComparisonsKt.compareValues(o.id, o2.id);
    }
}
