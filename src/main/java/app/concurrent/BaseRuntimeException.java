package app.concurrent;

/**
 * Base of the unchecked exceptions that carry a message.
 */
public class BaseRuntimeException extends RuntimeException
{
    public BaseRuntimeException(final String message) {
        super(message);
    }
}
