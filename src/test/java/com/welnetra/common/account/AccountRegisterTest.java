/*
 * Walks the registration and forgotten-password flows from the login screen's links through both
 * steps, reading codes from StandInServer's record of sent SMS messages. Both flows share
 * RegisterStepOneActivity. After the code is accepted, registration moves on to
 * RegisterStepTwoActivity and a reset moves on to ForgetPasswordActivity. Each ends back on the
 * login screen with the account stored for prefilling. The remaining tests cover refusals: a wrong
 * code turned down by the server, an empty code, and mismatched passwords. In the two code cases
 * step one starts no other screen.
 */
package com.welnetra.common.account;

import android.content.Intent;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.ForgetPasswordActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.RegisterStepOneActivity;
import com.welnetra.common.ui.activity.RegisterStepTwoActivity;
import com.welnetra.common.widget.IconTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Register and reset a forgotten password, from the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AccountTestSupport {

    /**
     * Number used for the sign-up steps, distinct from PHONE, which the reset test registers
     * first.
     */
    private static final String NEW_PHONE = "13900000001";

    @Test
    public void registerWithTheSmsCodeThenLogInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_register);
        RegisterStepOneActivity one = launch(RegisterStepOneActivity.class, nextStarted(login));

        String code = requestCode(one, NEW_PHONE);
        TextView sendCode = one.findViewById(R.id.txt_checkcode);
        assertFalse(sendCode.isEnabled());                       // SendCodeTimer counts down
        assertEquals("60s", sendCode.getText().toString());
        type(one, R.id.edt_checkCode, code);
        tap(one, R.id.btn_next);
        // The code check goes to the server, so the next screen is awaited rather than read at
        // once.
        Intent next = awaitStarted(one);
        assertEquals(RegisterStepTwoActivity.class.getName(), next.getComponent().getClassName());

        RegisterStepTwoActivity two = launch(RegisterStepTwoActivity.class, next);
        ((IconTextField) two.findViewById(R.id.iconText_pwd)).getEdit().setText("newpass1");
        ((IconTextField) two.findViewById(R.id.iconText_repwd)).getEdit().setText("newpass1");
        tap(two, R.id.btn_reg);

        assertEquals(LoginActivity.class.getName(), awaitStarted(two).getComponent().getClassName());
        // The server stores the password typed on step two for the new number, and the app keeps
        // that number for the login screen.
        assertEquals("newpass1", server.passwordOf(NEW_PHONE));
        assertEquals(NEW_PHONE, stored("user_account"));
    }

    @Test
    public void resetForgottenPasswordWithTheSmsCode() {
        // The reset needs an existing account, so PHONE is registered directly on the server,
        // without logging in.
        server.register(PHONE, PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_forget_password);
        RegisterStepOneActivity one = launch(RegisterStepOneActivity.class, nextStarted(login));

        type(one, R.id.edt_checkCode, requestCode(one, PHONE));
        tap(one, R.id.btn_next);
        Intent next = awaitStarted(one);
        // This is the same step-one screen as registration, but opened from the forgotten-password
        // link it continues to the reset screen.
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity reset = launch(ForgetPasswordActivity.class, next);
        ((IconTextField) reset.findViewById(R.id.iconText_pwd)).getEdit().setText("changed9");
        ((IconTextField) reset.findViewById(R.id.iconText_repwd)).getEdit().setText("changed9");
        tap(reset, R.id.btn_submit);

        assertEquals(LoginActivity.class.getName(), awaitStarted(reset).getComponent().getClassName());
        assertEquals("changed9", server.passwordOf(PHONE));
        assertEquals(PHONE, stored("user_account"));                 // prefilled on the login screen
    }

    @Test
    public void wrongSmsCodeIsRefusedAndStaysOnStepOne() {
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        String code = requestCode(one, NEW_PHONE);
        // Picks six digits that differ from the code actually sent, so the typed code can never
        // match it.
        type(one, R.id.edt_checkCode, code.equals("000000") ? "111111" : "000000");
        // Clears the toast left by requestCode, so that the wait below ends only on the answer to
        // this tap.
        ShadowToast.reset();
        tap(one, R.id.btn_next);
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows the server's refusal message word for word.
        assertEquals(StandInServer.MSG_WRONG_CODE, ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(one));
    }

    @Test
    public void emptyCodeIsCheckedOnTheScreen() {
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        ((IconTextField) one.findViewById(R.id.iconText_phone)).getEdit().setText("13900000008");
        tap(one, R.id.btn_next);   // Next stays off until a code is typed: the finger's tap does nothing

        assertFalse(one.findViewById(R.id.btn_next).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(one));
    }

    @Test
    public void differentPasswordsAreNotSent() {
        // Step two is opened directly with a phone and a code in its extras, so no SMS round trip
        // is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStepTwoActivity.class)
                .putExtra("mobile", "13900000009").putExtra("intent_string", "123456");
        RegisterStepTwoActivity two = launch(RegisterStepTwoActivity.class, intent);
        ((IconTextField) two.findViewById(R.id.iconText_pwd)).getEdit().setText("newpass1");
        ((IconTextField) two.findViewById(R.id.iconText_repwd)).getEdit().setText("newpass2");
        tap(two, R.id.btn_reg);

        assertEquals(two.getString(R.string.input_pwd_tips), ShadowToast.getTextOfLatestToast());
        // passwordOf is null for a number that was never registered, which shows no registration
        // was sent.
        assertNull(server.passwordOf("13900000009"));
    }

    /** Types the phone, taps "send code" and returns the code the server sent. */
    private static String requestCode(RegisterStepOneActivity one, String phone) {
        ((IconTextField) one.findViewById(R.id.iconText_phone)).getEdit().setText(phone);
        // Resetting first means the wait below ends on the toast from this tap, not on one left
        // from earlier.
        ShadowToast.reset();
        tap(one, R.id.txt_checkcode);
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server records each code it sends per phone, so the test reads it back from there.
        String code = server.lastSmsCode(phone);
        assertNotNull(code);
        return code;
    }
}
