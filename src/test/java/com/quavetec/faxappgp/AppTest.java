package com.quavetec.faxappgp;

import android.os.Looper;

import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.stub.FaxServer;
import com.quavetec.faxappgp.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in fax service on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FaxServer server;

    @Before
    public void startServer() throws Exception {
        server = new FaxServer();
        Config.BASE_URL = server.url();
        HttpUrl.GET_STS_INFO = server.url() + "/invoice/images/getStsInfo";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
