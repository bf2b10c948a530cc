package com.callalin.nexonanalyticssdk;

/**
 * Given to the scheduler with an initialize request under the key "NxStateCallback"; no state is
 * reported through it yet.
 */
interface NxStateCallback {
}
