// Starts the app the way its host does here: the server's stand-in on 127.0.0.1, the app pointed
// at it, then the launcher activity under Robolectric; prints what is on the screen at the end.
package host;

import com.brivotor.a2bis.ServerClasses.Service.ApiClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

public class StartApp {
    public static void main(String[] args) {
        StubServer server = StubServer.start(0);
        System.setProperty("a2bis.topUrl", server.topUrl());
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            ApiClient.TopServer_Url = System.getProperty("a2bis.topUrl");
            Host.launch();
            Host.waitFor(() -> false, Long.getLong("a2bis.runMillis", 3000));
            System.out.println(Host.screen(Host.current()));
        }
    }
}
