/*
 * Lets DateOrderComparator.instance serve as a raw java.util.Comparator by unboxing the Integer it
 * returns.
 */
package app.licence;

import java.util.Comparator;

public final class DateComparator
        implements Comparator
{

    @Override
    public final int compare(Object first, Object second) {
        Number result = (Number) DateOrderComparator.instance.invoke(first, second);
        return result.intValue();
    }
}
