/*
 * Checks that a service key must have three dot-separated parts, with the client id read from the
 * middle part; a key with only two parts, or with an empty middle part, is refused with
 * IllegalArgumentException.
 */
package com.callalin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NXToyApplicationInfoUtilTest {

    @Test
    public void serviceKeyNeedsThreeNonEmptyParts() {
        assertEquals("NDg1MaY5dDUz", NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex("2003.NDg1MaY5dDUz.toy", NXToyApplicationInfoUtil.INDEX_OF_CLIENT_ID));
        // The first key lacks the third part; the second has an empty client id.
        for (String key : new String[]{"2003.NDg1MaY5dDUz", "2003..toy"}) {
            try {
                NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(key, NXToyApplicationInfoUtil.INDEX_OF_CLIENT_ID);
                fail("accepted " + key);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
