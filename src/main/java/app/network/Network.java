package app.network;

/**
 * The network part handed to a ServiceBundle.
 */
public interface Network {
}
