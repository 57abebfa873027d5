/*
 * Tests how a session ends or is kept: logging out from the menu, renewing an expired access token
 * with the refresh token, and being sent back to login when a 401's refresh is refused. The stub
 * server's static token lifetime and its private token map are changed to force these paths.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brivotor.a2bis.ServerClasses.Model.Token;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Log out, token renewal; the 401 log-out. */
public class SessionJobsTest extends AppTestBase {
    @Test
    public void exitFromTheMenuLogsOut() {
        menu(loginAyla(), R.id.menu_exit);
        confirm();
        LoginActivity l = await(LoginActivity.class);
        // After logging out, the stored token reads "0" and the login panel is shown again.
        assertEquals("0", Token.load(l).getToken());
        assertEquals(View.VISIBLE, l.findViewById(R.id.login_pnlLogin).getVisibility());
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheRefreshToken() {
        // A 1 s lifetime means the 1200 ms idles below expire the token. The static is reset in
        // finally because every later test shares it.
        StubServer.tokenLifetimeSeconds = 1;
        try {
            MainActivity main = loginAyla();
            String old = MainActivity.token.getToken();
            idle(1200);
            click(main, R.id.user_pnlBikeLogo);
            ActionLogActivity a = await(ActionLogActivity.class);
            waitFor(() -> ((ListView) view(a, R.id.listActions)).getAdapter() != null);
            // Opening the log renewed the token, and the saved copy matches the one in memory.
            assertNotEquals(old, MainActivity.token.getToken());
            assertEquals(MainActivity.token.getToken(), Token.load(a).getToken());
            // expired again: back on the main screen, rides and balances are asked for at once
            String renewed = MainActivity.token.getToken();
            idle(1200);
            click(a, R.id.pnlPrev);
            // Going back triggers another renewal once the token has expired again.
            waitFor(() -> !renewed.equals(MainActivity.token.getToken()));
            idle(1000);
            assertTrue(on(MainActivity.class));
        } finally {
            StubServer.tokenLifetimeSeconds = 3600;
        }
    }

    @Test
    public void a401WhoseRefreshIsRefusedLogsOut() throws Exception {
        MainActivity main = loginAyla();
        // the server ends every session
        Field f = StubServer.class.getDeclaredField("tokens");
        f.setAccessible(true);
        synchronized (server) {
            ((Map<?, ?>) f.get(server)).clear();
        }
        // The next API call gets a 401 whose refresh fails, so the app drops to login.
        click(main, R.id.user_pnlBikeLogo);
        LoginActivity l = await(LoginActivity.class);
        // The main screen finishes and the stored token is reset to "0".
        assertTrue(main.isFinishing());
        assertEquals("0", Token.load(l).getToken());
    }
}
