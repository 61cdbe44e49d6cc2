package app.licence;

import java.util.Comparator;

import app.model.Message;
import kotlin.comparisons.ComparisonsKt;

public final class MessageComparator<T> implements Comparator<Message> {
    @Override
    public int compare(Message o, Message o2) {
        // The arguments are passed in reverse, so this gives the opposite order of ComparisonsKt.compareValues on the
        // effective date.
        return ComparisonsKt.compareValues(o2.getEffectiveDate(), o.getEffectiveDate());
    }
}
