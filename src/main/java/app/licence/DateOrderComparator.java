/*
 * Orders DateRecord objects for sorting AppState.dates. Depending on the shared AppState.sorting,
 * records are first compared by the text of their "Coach" or "DriverCode" field; ties, and every
 * other sort order, fall back to the "DateFrom" date, earliest first. DateComparator wraps the
 * single instance for Java sorts.
 */
package app.licence;

import java.util.Date;

import app.dialog.AppState;
import app.dialog.SortOrder;
import app.model.DataField;
import app.model.DateRecord;
import kotlin.jvm.internal.Intrinsics;

public final class DateOrderComparator
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function2
{
    /**
     * Holds no state, so the one shared instance serves every sort.
     */
    public static final DateOrderComparator instance = new DateOrderComparator();

    // Orders by coach or driver code depending on the sort order, then by start date.
    @Override
    public final Object invoke(Object first, Object second) {
        String firstKey;
        String secondKey;
        DateRecord firstRecord = (DateRecord) first;
        DateRecord secondRecord = (DateRecord) second;
        // Read on each comparison; changing AppState.sorting while a sort runs mixes two orders.
        SortOrder sorting = AppState.sorting;

        if (sorting == SortOrder.FZDATE) {
            DataField firstField = firstRecord.fieldList.get("Coach");
            DataField secondField = secondRecord.fieldList.get("Coach");
            // If asString yields null for either record, the key test below is skipped and only
            // the dates decide.
            firstKey = firstField != null ? firstField.asString() : "";
            secondKey = secondField != null ? secondField.asString() : "";
            // A missing key reads as "" and sorts first; equal keys fall through to the date. The
            // String.compareTo used is case-sensitive, so "B" sorts before "a".
            if (firstKey != null && secondKey != null) {
                boolean equal = Intrinsics.areEqual(firstKey, secondKey);
                if (!equal) {
                    // Example: keys "A01" and "B07" give a negative value, so the "A01" record
                    // comes first whatever the dates.
                    return Integer.valueOf(firstKey.compareTo(secondKey));
                }
            }
        } else if (sorting == SortOrder.FADATE) {
            DataField firstField = firstRecord.fieldList.get("DriverCode");
            DataField secondField = secondRecord.fieldList.get("DriverCode");
            firstKey = firstField != null ? firstField.asString() : "";
            secondKey = secondField != null ? secondField.asString() : "";
            if (firstKey != null && secondKey != null) {
                boolean equal = Intrinsics.areEqual(firstKey, secondKey);
                if (!equal) {
                    return Integer.valueOf(firstKey.compareTo(secondKey));
                }
            }
        }

        // Both records need a "DateFrom" field that yields a date; otherwise checkNotNull throws
        // NullPointerException and the sort aborts.
        DataField firstFrom = firstRecord.fieldList.get("DateFrom");
        DataField secondFrom = secondRecord.fieldList.get("DateFrom");
        Date firstDate = firstFrom != null ? firstFrom.asDate() : null;
        Date secondDate = secondFrom != null ? secondFrom.asDate() : null;
        Intrinsics.checkNotNull(firstDate);
        Intrinsics.checkNotNull(secondDate);
        return Integer.valueOf(firstDate.compareTo(secondDate));

    }

    public DateOrderComparator() {
        // Arity 2 matches the two-argument invoke.
        super(2);
    }
}
