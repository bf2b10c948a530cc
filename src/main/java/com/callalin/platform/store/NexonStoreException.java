package com.callalin.platform.store;

/**
 * Thrown when the store is used before it is initialized or is set up wrongly.
 */
public class NexonStoreException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; unless caught it ends the calling thread.
     */
    public NexonStoreException(String message) {
        super(message);
    }
}
