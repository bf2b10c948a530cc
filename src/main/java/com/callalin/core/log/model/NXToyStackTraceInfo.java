/*
 * Holds the class, method and line of a call site as strings and joins them into a tag;
 * NXToyLogUtil.extractStackTrace fills one from a stack frame.
 */
package com.callalin.core.log.model;

public class NXToyStackTraceInfo {

    private final String className;
    private final String methodName;
    private final String lineNumber;

    /**
     * Puts the one placeholder into all three parts, so for a placeholder X the tag reads
     * "Toy:X.X(X)".
     */
    public NXToyStackTraceInfo(String unknownElement) {
        className = unknownElement;
        methodName = unknownElement;
        lineNumber = unknownElement;
    }

    public NXToyStackTraceInfo(String className, String methodName, String lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    //Logcat tag format : "Toy:(Class Name).(Method Name)([Line Number])"
    public String getTag() {
        return "Toy:" + className + "." + methodName + "(" + lineNumber + ")";
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getLineNumber()
    {
        return lineNumber;
    }
}
