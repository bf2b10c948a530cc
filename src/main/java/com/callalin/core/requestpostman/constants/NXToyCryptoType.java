package com.callalin.core.requestpostman.constants;

/**
 * Crypto applied to Bolt bodies: NONE passes through, COMMON is the shared scheme keyed by the npsn.
 */
public enum NXToyCryptoType {
    /**
     * NONE hands the same bytes back in both directions.
     */
    NONE,
    /**
     * The key is the npsn, or 0 before login.
     */
    COMMON
}
