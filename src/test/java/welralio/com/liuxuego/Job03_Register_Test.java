/*
 * Drives the register panel through bad input, a successful sign-up and a duplicate. Each bad case
 * must show its toast at once and must not add a user to the backend. The good case must open
 * MainPage_Activity and store the new user's id, token and e-mail in the preferences named user.
 * The final attempt reuses the name with a new e-mail, and the backend must refuse it without
 * starting any screen.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class Job03_Register_Test extends App_Test {

    private Activity login;

    @Test
    public void job03_register() throws Exception {
        // With is_Login set to false, the activity opens on the register panel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login_Activity.class).putExtra("is_Login", false);
        login = Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
        // nanoTime makes the name unique for each run, so the duplicate check near the end can
        // only clash with this test's own user.
        String name = "reg" + System.nanoTime(), mail = name + "@mail.example.com";
        // The user count is taken before the bad attempts. The same count afterwards shows that
        // none of them reached the backend.
        int users = backend.Backend.state().get("users").size();
        register("", mail, "secret1", "secret1", "请输入用户名");
        register(name, "reg.example.com", "secret1", "secret1", "请输入合法邮箱");
        register(name, mail, "abc12", "abc12", "密码需大于6位");
        register(name, mail, "secret1", "secret2", "请确认密码一样");
        assertEquals(users, backend.Backend.state().get("users").size());

        register(name, mail, "secret1", "secret1", null);
        // Sign-up is asynchronous, so wait with peek, which leaves the intent in place for the get
        // below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainPage_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = record("users", "username", name);
        SharedPreferences prefs = login.getSharedPreferences("user", 0);
        assertEquals(user.get("id"), prefs.getString("user_id", ""));
        assertEquals(user.get("access_token"), prefs.getString("access_token", ""));
        assertEquals(mail, prefs.getString("user_email", ""));

        // Same name with a different e-mail. The refusal comes back from the backend, so its toast
        // is awaited rather than read straight away.
        register(name, "other" + mail, "secret1", "secret1", null);
        waitForToast("用户名或邮箱被占用");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Fills the register panel, taps register and, when given, checks the toast it shows at once. */
    private void register(String name, String mail, String password, String confirm, String toast) {
        ((EditText) login.findViewById(R.id.login_register_username_edittext)).setText(name);
        ((EditText) login.findViewById(R.id.login_register_email_edittext)).setText(mail);
        ((EditText) login.findViewById(R.id.login_register_password_edittext)).setText(password);
        ((EditText) login.findViewById(R.id.login_register_password_confirm_edittext)).setText(confirm);
        // The reset makes sure the toast read below comes from this click and not from an earlier
        // call.
        ShadowToast.reset();
        login.findViewById(R.id.login_register_next_button).performClick();
        // Local validation shows its toast during the click. Passing null skips this check for
        // cases the backend answers later.
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
