/*
 * Tests third-party login from the login screen. The platform's app is replaced by a package
 * registered in Robolectric's package manager that resolves the auth action. Each test plays the
 * app's answer back as an activity result carrying an openid and profile extras. Depending on what
 * the server knows, the login then leads to the phone-binding screen for an unknown id or straight
 * home for a bound one. The binding test also walks country selection and the send-code step,
 * which reveals the password row only when the phone has no account. With no app installed, or no
 * phone typed, the screens refuse with a toast.
 */
package com.welnetra.common.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CountryBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BindingMobileActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectCountryActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with WeChat (through its app) and bind a phone to the new account. */
@RunWith(RobolectricTestRunner.class)
public class AccountThirdPartyLoginTest extends AccountTestSupport {

    /**
     * The action the registered package resolves for, and the action the login screen's auth
     * request is expected to carry.
     */
    private static final String AUTH_ACTION = "com.umeng.socialize.action.AUTH";

    @Test
    public void weChatLoginThenBindANewPhone() {
        // This must come before the tap, because without an installed app the login button only
        // shows a not-installed toast.
        installPlatformApp(SHARE_MEDIA.WEIXIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_login_weixin);

        // The WeChat app asks the user and answers with the profile.
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AUTH_ACTION, auth.getAction());
        // These are the extras the platform app answers with; the screen name becomes the new
        // account's nickname, as checked at the end.
        Intent profile = new Intent().putExtra("openid", "wx-open-1").putExtra("unionid", "wx-union-1")
                .putExtra("screen_name", "微信用户").putExtra("profile_image_url", "http://img.example/a.png");
        shadowOf(login).receiveResult(auth, Activity.RESULT_OK, profile);

        // No phone is bound to this WeChat id yet: the server says so and the bind screen opens.
        Intent bindIntent = awaitStarted(login);
        assertEquals(BindingMobileActivity.class.getName(), bindIntent.getComponent().getClassName());
        BindingMobileActivity bind = launch(BindingMobileActivity.class, bindIntent);
        View invitation = bind.findViewById(R.id.ev_invitation_sum);
        // The invite-code field is not shown at launch, so the test waits until it becomes
        // visible.
        awaitOnMain(() -> invitation.getVisibility() == View.VISIBLE);   // a new user may give an invite code

        pickCountry(bind, "86");
        type(bind, R.id.bing_phone_edt, PHONE);
        View passwordRow = bind.findViewById(R.id.rl_password);
        // Before any code is sent, the password row is hidden.
        assertEquals(View.GONE, passwordRow.getVisibility());   // asked for only once the phone proves new
        tap(bind, R.id.bind_send_code_tv);
        // The phone has no account yet, so a password is asked for; the code has been sent.
        awaitOnMain(() -> passwordRow.getVisibility() == View.VISIBLE && server.lastSmsCode(PHONE) != null);

        type(bind, R.id.code_edt, server.lastSmsCode(PHONE));
        type(bind, R.id.new_pwd, PASSWORD);
        tap(bind, R.id.bind_done);

        assertEquals(HomeActivity.class.getName(), awaitStarted(bind).getComponent().getClassName());
        // The stored token must be a live session on the server, the server must hold the password
        // typed at binding, and the nickname must be the WeChat screen name.
        assertTrue(server.isSession(stored("token")));
        assertEquals(PASSWORD, server.passwordOf(PHONE));
        assertEquals("微信用户", server.nicknameOf(PHONE));
    }

    @Test
    public void qqLoginOfABoundUserGoesStraightHome() {
        String userId = server.register(PHONE, PASSWORD);
        // Linking the QQ openid to the registered phone beforehand makes this a known user, so no
        // bind screen appears.
        server.bindThirdParty("qq", "qq-open-9", PHONE);
        installPlatformApp(SHARE_MEDIA.QQ);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_login_qq);

        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-open-9")
                .putExtra("screen_name", "QQ用户").putExtra("profile_image_url", ""));

        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // The stored user id equals the one registration returned, so the session belongs to that
        // account.
        assertEquals(userId, stored("user_id"));
        assertTrue(server.isSession(stored("token")));
    }

    @Test
    public void qqLoginWithoutTheQqAppSaysItIsNotInstalled() {
        // There is no installPlatformApp call here, so the package manager has no QQ app and
        // nothing is started for a result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_login_qq);

        assertEquals(login.getString(R.string.uninstall_qq), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void bindWithoutAPhoneIsCheckedOnTheScreen() {
        // These extras give the screen a QQ login to bind without passing through the login
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingMobileActivity.class)
                .putExtra("openid", "qq-open-2").putExtra("username", "qq").putExtra("loginType", "qq");
        BindingMobileActivity bind = launch(BindingMobileActivity.class, intent);
        // Sending a code with the phone field empty is refused on the screen with a toast, and no
        // other screen is started.
        tap(bind, R.id.bind_send_code_tv);

        assertEquals(bind.getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(bind));
    }

    /** Opens the country list from the bind screen, picks the entry with the dialing code, returns it. */
    private static void pickCountry(BindingMobileActivity bind, String dialCode) {
        tap(bind, R.id.country_code);
        // The country list is opened for a result, and the same start also sits in the plain
        // started-activity queue. It is drained there so later nextStarted calls do not see it.
        Intent request = shadowOf(bind).getNextStartedActivityForResult().intent;
        nextStarted(bind);
        SelectCountryActivity select = launch(SelectCountryActivity.class, request);
        ListView list = select.findViewById(R.id.lv_main);
        awaitOnMain(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Scans the whole list for the CN entry with the given code. Position stays -1 if nothing
        // matches, and a later match overwrites an earlier one.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            CountryBean country = (CountryBean) adapter.getItem(i);
            if ("CN".equals(country.getCompactCountry()) && dialCode.equals(country.getCountryCode())) position = i;
        }
        assertTrue("country not listed", position >= 0);
        // Tapping the row finishes the list with its result. Robolectric does not pass that result
        // to the bind screen, so it is delivered by hand below.
        HomeRig.tapItem(list, position);
        assertTrue(select.isFinishing());
        shadowOf(bind).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The country button shows the code with a leading plus, for example +86.
        assertEquals("+" + dialCode, ((TextView) bind.findViewById(R.id.country_code)).getText().toString());
    }

    /** Installs a stand-in for the platform's app that answers the login request. */
    private static void installPlatformApp(SHARE_MEDIA platform) {
        // SHARE_MEDIA supplies the platform's package name, so the registered package matches the
        // one the login code looks for.
        String pkg = platform.getAppPackage();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".AuthActivity";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // Resolving the auth action inside that package to an activity is what lets the login
        // screen start the auth request for a result.
        pm.addResolveInfoForIntent(new Intent(AUTH_ACTION).setPackage(pkg), resolve);
        // What LoginActivity asks for before a social login, granted so no permission screen comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS);
    }
}
