package com.quavetec.faxappgp;

import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTest {

    @Test
    public void firstStartLogsInAsVisitor() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        await("visitor login", () -> SPUserUtils.getUserMsg(RuntimeEnvironment.getApplication()) != null);
        UserMsgBean user = SPUserUtils.getUserMsg(RuntimeEnvironment.getApplication());
        assertEquals(server.users.get(user.getToken()).id, user.getId());
        assertEquals("NO", user.getSubscriptionType());
    }
}
