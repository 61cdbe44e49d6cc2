/*
 * Unchecked exception that carries only a message, built on BaseRuntimeException.
 */
package app.concurrent;

public final class MessageException extends BaseRuntimeException
{
    public MessageException(final String message) {
        super(message);
    }
}
