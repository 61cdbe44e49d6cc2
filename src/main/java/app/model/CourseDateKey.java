package app.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * First sort key for courses: the "Date" field, or null (sorted first) when the field is absent.
 */
public final class CourseDateKey extends Lambda implements Function1
{
    public static final CourseDateKey INSTANCE;
    
    static {
        INSTANCE = new CourseDateKey();
    }
    
    public CourseDateKey() {
        super(1);
    }
    
    @Override
    public final Object invoke(final Object o) {
        final Course course = (Course)o;
        final DataField b = course.fields.get("Date");
        return (b == null) ? null : b.asDate();
    }
}
