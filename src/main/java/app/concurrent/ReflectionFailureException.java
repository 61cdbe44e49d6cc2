/*
 * Unchecked exception for a failed reflective operation, optionally keeping the
 * ReflectiveOperationException that caused it as its cause.
 */
package app.concurrent;

public final class ReflectionFailureException extends RuntimeException
{
    public ReflectionFailureException(final String message) {
        super(message);
    }
    
    public ReflectionFailureException(final String message, final ReflectiveOperationException ex) {
        super(message, (Throwable)ex);
    }
}
