/*
 * Drives sign-up, password reset and account settings through the real screens against the stub
 * server. SMS codes are read back from the server, and each change is proven by logging in again
 * with the new credentials.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import java.time.LocalDate;

/** Sign up, forgotten password, account; registration's count and age rules. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Starts from a fresh launch and uses the tenant at row 0.
     */
    static UserRegisterActivity openRegister() {
        click(pickTenant(0), R.id.txt_register);
        return await(UserRegisterActivity.class);
    }

    /**
     * Pairs each id with the value at the same index, so both arrays must stay the same length.
     * The birth date is today minus age years in ISO form, so 17 falls under 18 and 20 does not.
     */
    static void fill(UserRegisterActivity r, String identity, int age) {
        int[] ids = {R.id.edtIdentity, R.id.edtName, R.id.edtSurname, R.id.edtPhoneNumber, R.id.edtEmail,
                R.id.edtAddress, R.id.edtPassword, R.id.edtPasswordAgain, R.id.edtBirth};
        String[] vals = {identity, "Ece", "Yildiz", "5550001122", "ece@example.com", "3 Hill Road, Riverton",
                "ece123", "ece123", LocalDate.now().minusYears(age).toString()};
        for (int i = 0; i < ids.length; i++) type(r, ids[i], vals[i]);
        ((Switch) view(r, R.id.swcUserAgreement)).setChecked(true);
        ((Switch) view(r, R.id.swcDataAgreement)).setChecked(true);
    }

    /** The login screen the app went back to: logging in there must work. */
    static MainActivity loginAgain(String identity, String password) {
        // Waits until the tenant info has loaded, as pickTenant does, before the form is used.
        LoginActivity l = await(LoginActivity.class);
        waitFor(() -> MainActivity.tenant.tenantInfo != null);
        return login(l, identity, password);
    }

    @Test
    public void signUpVerifiesBySmsCodeSavesAndGoesBackToLogin() {
        UserRegisterActivity r = openRegister();
        fill(r, "45678901234", 20);
        // Nine text fields plus two switches make the 11 items.
        assertEquals("11/11", text(r, R.id.txtComplete));
        click(r, R.id.btnRegister);
        // The phone code panel appears only after the server accepts the form. The code typed next
        // is the last SMS the stub server sent.
        waitFor(() -> r.findViewById(R.id.pnlPhoneCode).getVisibility() == View.VISIBLE);
        type(r, R.id.edtPhoneCode, server.lastSmsCode());
        click(r, R.id.pnlSendCode);
        // Logging in with the new identity and password shows the account was saved.
        loginAgain("45678901234", "ece123");
        assertEquals("Ece Yildiz", MainActivity.user.getUserName());
    }

    @Test
    public void registrationCountsElevenItemsAndRefusesUnder18() {
        UserRegisterActivity r = openRegister();
        assertFalse(r.findViewById(R.id.btnRegister).isEnabled());
        type(r, R.id.edtName, "Ece");
        // A surname of spaces does not count, while the switch does, so with the name the total is
        // 2/11.
        type(r, R.id.edtSurname, "   ");
        ((Switch) view(r, R.id.swcDataAgreement)).setChecked(true);
        assertEquals("2/11", text(r, R.id.txtComplete));
        assertFalse(r.findViewById(R.id.btnRegister).isEnabled());
        // Age 17 still fills every item, so the button is enabled and the age rule is checked only
        // on click.
        fill(r, "56789012345", 17);
        assertEquals("11/11", text(r, R.id.txtComplete));
        assertTrue(r.findViewById(R.id.btnRegister).isEnabled());
        click(r, R.id.btnRegister);
        assertEquals(str(R.string.msg_age_must_bigger_18), message());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        click(pickTenant(0), R.id.txtForgotPassword);
        PasswordResetRequestActivity q = await(PasswordResetRequestActivity.class);
        type(q, R.id.edtIdentity, "23456789012");
        click(q, R.id.pnlSend);
        PasswordResetActivity p = await(PasswordResetActivity.class);
        // The identity typed on the request screen is passed on to the reset screen.
        assertEquals("23456789012", text(p, R.id.txtIdentity));
        type(p, R.id.edtPhoneCode, server.lastSmsCode());
        type(p, R.id.edtPassword, "kerem9");
        type(p, R.id.edtPasswordAgain, "kerem9");
        click(p, R.id.pnlSend);
        loginAgain("23456789012", "kerem9");
    }

    @Test
    public void settingsSaveTheEmailAndChangeThePassword() {
        // A different user, on tenant 1.
        MainActivity main = login(pickTenant(1), "34567890123", "lake33");
        menu(main, R.id.menu_settings);
        AccountSettingsActivity s = await(AccountSettingsActivity.class);
        click(s, R.id.txtMyInfo);
        AccountInfoActivity i = await(AccountInfoActivity.class);
        type(i, R.id.edtEmail, "deniz@mail.example");
        click(i, R.id.pnlSend);
        // the screen reloads the user from the server after saving
        waitFor(() -> "deniz@mail.example".equals(MainActivity.user.Email)
                && i.findViewById(R.id.pbarLoading).getVisibility() == View.GONE);
        click(i, R.id.pnlPrev);
        // Going back leaves the settings screen on top again.
        click(await(AccountSettingsActivity.class), R.id.txtChangePassword);
        PasswordChangeActivity c = await(PasswordChangeActivity.class);
        type(c, R.id.edtOldPassword, "lake33");
        type(c, R.id.edtPassword, "lake77");
        type(c, R.id.edtPasswordAgain, "lake77");
        click(c, R.id.pnlChangePassword);
        click(await(AccountSettingsActivity.class), R.id.pnlPrev);
        // Exit asks for confirmation, and confirm presses OK on that dialog.
        menu(await(MainActivity.class), R.id.menu_exit);
        confirm();
        // Logging in with the new password proves the change was saved.
        loginAgain("34567890123", "lake77");
    }
}
