package com.callalin.core;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPToyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsWithManifestConfig() {
        assertEquals(NXPToyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("2003", NXPApplicationConfigManager.getInstance(true).getServiceId());
    }
}
