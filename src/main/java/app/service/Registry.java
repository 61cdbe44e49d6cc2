package app.service;

/**
 * The registry handed to a ServiceHolder.
 */
public interface Registry {
}
