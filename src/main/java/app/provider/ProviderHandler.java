package app.provider;

/**
 * The shared default limit of a SwappableSupplier; nothing reads it yet.
 */
public final class ProviderHandler {
    public final int kind;

    public ProviderHandler(int kind) {
        this.kind = kind;
    }
}
