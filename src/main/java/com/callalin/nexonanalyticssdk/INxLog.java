package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A log the game hands over as a type and a body; the body may be null when it can't be read.
 */
public interface INxLog {
    String getTypeName();

    /**
     * May return null. enqueueLog then counts the log as failed.
     */
    Map getNxLogBody();
}
