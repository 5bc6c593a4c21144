package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Path.of(System.getProperty("stub.dir")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void probeSucceedsAndShowsButtons() {
        StartLoginActivity start = Robolectric.setupActivity(StartLoginActivity.class);
        Button login = start.findViewById(R.id.btnLogin);
        Screens.waitUntil(() -> login.getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getLatestToast());
    }
}
