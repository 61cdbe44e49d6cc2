/*
 * Orders attachments by title. compareValues puts a null title before any non-null one, and an
 * argument of another type fails the cast.
 */
package app.model;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AttachmentTitleComparator<T> implements Comparator
{
    @Override
    public final int compare(final Object t, final Object t2) {
        return ComparisonsKt.compareValues(((Attachment)t).title, ((Attachment)t2).title);
    }
}
