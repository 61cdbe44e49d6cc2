package app.service;

/**
 * The environment handed to a ServiceHolder.
 */
public interface Environment {
}
