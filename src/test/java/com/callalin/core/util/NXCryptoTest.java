package com.callalin.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class NXCryptoTest {

    private final NXCrypto crypto = new NXCrypto();
    private final byte[] message = "{\"memType\":1}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void commonRoundTripsUnderItsNpsnOnly() throws Exception {
        byte[] sealed = crypto.encrypt(message, NXToyCryptoType.COMMON, 300000001L);

        assertFalse(Arrays.equals(message, sealed));
        assertArrayEquals(message, crypto.decrypt(sealed, NXToyCryptoType.COMMON, 300000001L));
        try {
            crypto.decrypt(sealed, NXToyCryptoType.COMMON, 300000002L);
            fail("another npsn must not decrypt");
        } catch (GeneralSecurityException expected) {
        }
        assertSame(message, crypto.encrypt(message, NXToyCryptoType.NONE, 300000001L));
    }
}
