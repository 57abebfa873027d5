/*
 * Drives the login screen end to end: choosing a tenant, a login that saves a token and user, a
 * relaunch that reuses them, and the checks on identity and password. Each test starts from a
 * tenant chosen by its list index.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brivotor.a2bis.ServerClasses.Model.Token;

import org.junit.Test;

import host.Host;

/** First start and log in. */
public class LoginJobsTest extends AppTestBase {
    @Test
    public void firstStartListsTenantsAndLoadsTheChosenOne() {
        // Index 1 is the tenant whose definition must read "Lakeside". Its banner and the login
        // panel are checked right after it loads.
        LoginActivity login = pickTenant(1);
        assertEquals("Lakeside", MainActivity.tenant.getDefinition());
        ImageView banner = view(login, R.id.imgBannerLogo);
        // The cast only works while the banner's background is a plain ColorDrawable; any other
        // drawable type fails with ClassCastException instead of an assertion message.
        assertEquals(0xFF43A047, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_pnlLogin).getVisibility());
    }

    @Test
    public void loginSavesTokenAndUserThenWelcomesAndLogsInByItself() {
        MainActivity main = loginAyla();
        assertTrue(Token.load(main).hasValidToken());
        assertTrue(MainActivity.user.getUserName().length() > 0);
        // next start: the saved user is welcomed and the saved token logs in by itself
        Host.launch();
        // After the relaunch, the welcome panel must be visible before MainActivity appears
        // without any typing.
        LoginActivity again = await(LoginActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.pnlWellcome).getVisibility());
        await(MainActivity.class);
    }

    @Test
    public void loginChecksIdentityPasswordAndServerAnswer() {
        LoginActivity login = pickTenant(0);
        // A four-digit identity is refused before the password is looked at. The eleven-digit one
        // typed next passes this check.
        type(login, R.id.login_edtIdentity, "1234");
        click(login, R.id.login_btnSubmit);
        assertEquals(str(R.string.msg_invalid_identity), message());
        type(login, R.id.login_edtIdentity, "12345678901");
        // A single space is reported as an empty password, not sent on.
        type(login, R.id.login_edtPassword, " ");
        click(login, R.id.login_btnSubmit);
        assertEquals(str(R.string.msg_empty_password), message());
        type(login, R.id.login_edtPassword, "wrong");
        click(login, R.id.login_btnSubmit);
        // Once both fields pass, the wait ends on any message other than the empty-password one,
        // and the screen must still be the login screen.
        waitFor(() -> message() != null && !message().equals(str(R.string.msg_empty_password)));
        assertTrue(on(LoginActivity.class));
    }
}
