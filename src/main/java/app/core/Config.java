package app.core;

/**
 * What the Storage and Dispatcher suppliers supply.
 */
public class Config {
}
