package app.tableparser;

// An item with the value MemberGetter maps it to
public final class ItemHolder {
    public final Object value;

    public ItemHolder(Object value) {
        this.value = value;
    }
}
