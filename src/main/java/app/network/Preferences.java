package app.network;

/**
 * The stored settings handed to a ServiceBundle.
 */
public interface Preferences {
}
