package com.callalin.core.session.model;

/**
 * One term of agreement as the server lists it.
 */
public class NXToyTerm {
    /**
     * A termID with no value reads as 0.
     */
    public int termID;
    public String title;
    /**
     * 1 = agreed.
     */
    public int isAgree;
    /**
     * -1 = not optional, also when the server leaves it out.
     */
    public int isOptional = -1;
    /**
     * 1 = optional.
     */
    public int optional;

    public NXToyTerm() {
    }
}
