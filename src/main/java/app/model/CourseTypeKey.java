package app.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Second sort key for courses: the "Art" field as a string, or null (sorted first) when the
 * field is absent.
 */
public final class CourseTypeKey extends Lambda implements Function1
{
    public static final CourseTypeKey INSTANCE;
    
    static {
        INSTANCE = new CourseTypeKey();
    }
    
    public CourseTypeKey() {
        super(1);
    }
    
    @Override
    public final Object invoke(final Object o) {
        final Course course = (Course)o;
        final DataField b = course.fields.get("Art");
        return (b == null) ? null : b.asString();
    }
}
