package com.callalin.core.preference.model;

/**
 * The last maintenance answer of enterToy, kept in the preferences.
 */
public class NXToyMaintenanceEnterToyResultInfo {
}
