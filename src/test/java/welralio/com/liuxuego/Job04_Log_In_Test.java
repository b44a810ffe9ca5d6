/*
 * Checks the login panel. Local checks catch an empty name and a short password, the backend
 * refuses a wrong password, and a successful login stores the user and replaces the session token.
 * The account comes from signInNewUser. Its preferences are then cleared, so only the login under
 * test can fill them in again.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class Job04_Log_In_Test extends App_Test {

    private Activity login;

    @Test
    public void job04_log_in() throws Exception {
        String id = signInNewUser();
        login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        SharedPreferences prefs = login.getSharedPreferences("user", 0);
        String name = prefs.getString("user_username", ""), oldToken = prefs.getString("access_token", "");
        // commit writes the clear at once, so the null check after the failed login sees only what
        // that login stored.
        prefs.edit().clear().commit();
        logIn("", "secret1");
        assertEquals("请输入用户名/邮箱", ShadowToast.getTextOfLatestToast());
        logIn(name, "abc12");
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        logIn(name, "secret2");
        waitForToast("用户名密码错误");
        // A refused login must leave user_id unset.
        assertNull(prefs.getString("user_id", null));

        // The field accepts an e-mail as well as a user name. The checks below show that this
        // account's e-mail is the name followed by @example.com.
        logIn(name + "@example.com", "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainPage_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, prefs.getString("user_id", ""));
        assertEquals(name, prefs.getString("user_name", ""));
        assertEquals(name + "@example.com", prefs.getString("user_email", ""));
        String token = prefs.getString("access_token", "");
        // The old token now gets 205 and the new one gets 201, which shows that logging in issued
        // a fresh token and made the earlier one invalid.
        assertEquals("205", post("api_post_get_like_collect", "token", oldToken, "id", id).getString("code"));
        assertEquals("201", post("api_post_get_like_collect", "token", token, "id", id).getString("code"));
    }

    /**
     * Fills both fields and taps login. Unlike register in the register test, it leaves all
     * checking to the caller.
     */
    private void logIn(String name, String password) {
        ((EditText) login.findViewById(R.id.login_login_username_edittext)).setText(name);
        ((EditText) login.findViewById(R.id.login_login_password_edittext)).setText(password);
        // The reset makes the caller's toast check see only what this click produced.
        ShadowToast.reset();
        login.findViewById(R.id.login_login_click_button).performClick();
    }
}
