package app.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Third sort key for courses: the "Time" field, or null (sorted first) when the field is absent.
 */
public final class CourseTimeKey extends Lambda implements Function1
{
    public static final CourseTimeKey INSTANCE;
    
    static {
        INSTANCE = new CourseTimeKey();
    }
    
    public CourseTimeKey() {
        super(1);
    }
    
    @Override
    public final Object invoke(final Object o) {
        final Course course = (Course)o;
        final DataField b = course.fields.get("Time");
        return (b == null) ? null : b.asDate();
    }
}
