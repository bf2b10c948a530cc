package com.callalin.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest {

    @Test
    public void sessionIsSavedLoadedAndRemoved() {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        NXToySession session = new NXToySession();
        session.setNpsn(300000009L);
        session.setNPToken("token");
        session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        session.setServiceId("2003");
        manager.setSession(session);

        manager.loadSession();
        assertEquals(300000009L, manager.getSession().getNpsn());
        assertEquals("token", manager.getSession().getNptoken());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), manager.getSession().getType());

        manager.removeSession();
        manager.loadSession();
        assertEquals(0, manager.getSession().getNpsn());
        assertNull(manager.getSession().getNptoken());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), manager.getSession().getType());
        assertEquals("2003", manager.getSession().getServiceId());
    }
}
