package de.mimeren.tools;

/**
 * Thrown where a code path is not implemented.
 */
public class NotImplementedException extends RuntimeException {

    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
