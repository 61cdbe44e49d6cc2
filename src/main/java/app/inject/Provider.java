package app.inject;

import app.supplier.Supplier;

/**
 * A Supplier that builds the object it supplies.
 */
public interface Provider extends Supplier {
}
