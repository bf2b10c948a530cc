package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Profile of the user signed in through an outside provider, kept with the session.
 */
public class NXToyUserInfo extends NXClassInfo {
}
