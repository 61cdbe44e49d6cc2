/*
 * A single shared instance of a one-argument Kotlin function that casts its argument to ItemHolder
 * and returns that holder's value field; any other argument type throws ClassCastException.
 */
package app.tableparser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Maps an item to its value field
public final class MemberGetter
extends Lambda
implements Function1 {
    public static final MemberGetter INSTANCE = new MemberGetter();

    public MemberGetter() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        ItemHolder itemHolder = (ItemHolder) o;
        return itemHolder.value;
    }
}
