package com.callalin.platform;

/**
 * Resets a singleton's state; each singleton holds one in a static field.
 */
public abstract class NXPFinalizer {

    /**
     * Overrides Object.finalize, so the garbage collector may call it as well.
     */
    @Override
    public abstract void finalize();
}
