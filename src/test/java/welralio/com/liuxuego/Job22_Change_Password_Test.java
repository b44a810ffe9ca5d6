/*
 * Checks changing the password through its dialog. Too short, mismatched and wrong-old-password
 * attempts each give a toast; the right old password changes it, clears the user preferences and
 * signs out. The backend is then called directly to confirm the old password now gets 204 and the
 * new one gets 200. change opens the dialog again for each attempt on the same screen.
 */
package welralio.com.liuxuego;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Job22_Change_Password_Test extends App_Test {

    @Test
    public void job22_right_old_password_changes_it_and_signs_out() throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        signInNewUser();
        // The name is read now because the successful change clears the preferences.
        String name = user.getString("user_username", "");
        Change_Personal_Info screen = centre(R.id.personal_center_my_change_info);
        change(screen, "secret1", "abc", "abc");
        // abc matches its confirmation, so only the length can fail here.
        waitForToast("密码需要大雨6位");
        change(screen, "secret1", "newpass1", "newpass2");
        waitForToast("两次输入密码不一样");
        // The new entries have the right length and match, so only the backend can refuse, because
        // the old password is wrong.
        change(screen, "secret9", "newpass1", "newpass1");
        waitForToast("修改密码失败");
        change(screen, "secret1", "newpass1", "newpass1");
        waitForToast("修改密码成功！请重新登录");
        assertTrue(user.getAll().isEmpty());
        // The device value only needs to be present. A 204 shows the old password no longer works.
        assertEquals("204", post("api_post_validate", "username", name, "device", "t", "password", "secret1").getString("code"));
        assertEquals("200", post("api_post_validate", "username", name, "device", "t", "password", "newpass1").getString("code"));
    }

    /** Opens the password dialog, types old, new and confirm, and taps 好的. */
    static void change(Change_Personal_Info screen, String... entries) {
        screen.findViewById(R.id.change_person_info_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first three children are the old, new and
        // confirm fields, in that order.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        // Entries past the third are ignored, and fewer than three makes the array access throw.
        for (int i = 0; i < 3; i++) {
            ((EditText) fields.getChildAt(i)).setText(entries[i]);
            // Every field must mask what is typed into it.
            assertTrue(((EditText) fields.getChildAt(i)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
