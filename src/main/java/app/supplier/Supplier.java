package app.supplier;

/**
 * Supplies an object on each get().
 */
public interface Supplier {
    Object get();
}
