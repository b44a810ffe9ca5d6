/*
 * Checks the forgot-password dialog. Cancelling sends nothing; confirming records one reset in the
 * backend's resets list, holding the account's e-mail and user id. forgot opens the dialog again
 * on each call and waits for it to close before returning.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Job05_Forgot_Password_Test extends App_Test {

    @Test
    public void job05_forgot_password() throws Exception {
        String id = signInNewUser();
        String mail = prefs("user_email");
        Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        List<Map<String, Object>> resets = backend.Backend.state().get("resets");

        forgot(login, mail, DialogInterface.BUTTON_NEGATIVE);
        forgot(login, mail, DialogInterface.BUTTON_POSITIVE);
        waitForToast("我们已经向您注册的邮箱发送邮件了");
        // Exactly one entry after both taps shows that the negative button sent no request.
        assertEquals(1, backend.Backend.all(resets, "email", mail).size());
        assertEquals(id, backend.Backend.find(resets, "email", mail).get("user_id"));
    }

    /** Taps forgot password, types the e-mail into the dialog and taps one of its buttons. */
    private static void forgot(Activity login, String mail, int button) throws Exception {
        login.findViewById(R.id.login_forget_password).performClick();
        // Robolectric keeps the most recently shown dialog, so this is the one the tap just
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入注册的邮箱", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(mail);
        dialog.getButton(button).performClick();
        // Waiting for the dismiss means the next call cannot find this dialog still showing.
        waitFor(() -> !dialog.isShowing());
    }
}
