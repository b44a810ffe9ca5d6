/*
 * Checks editing the profile. The six text fields and the gender switch are sent, the backend
 * record and the user_ preferences both end up with the new values, and the screen closes. After
 * the account signs in as another device, a second edit is refused and the stored name stays
 * unchanged.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Job21_Change_Profile_Test extends App_Test {

    /**
     * The field ids, in the order edit fills them. Values passed to edit must follow the same
     * order, nickname first.
     */
    static final int[] FIELDS = {R.id.change_person_info_nickname, R.id.change_person_info_qq, R.id.change_person_info_telephone,
            R.id.change_person_info_university, R.id.change_person_info_major, R.id.change_person_info_degree};

    @Test
    public void job21_edits_are_stored_by_the_backend_and_in_user() throws Exception {
        String id = signInNewUser();
        Change_Personal_Info screen = centre(R.id.personal_center_my_change_info);
        assertEquals(prefs("user_name"), text(screen, R.id.change_person_info_nickname));
        // keys and values run in step. Gender is not typed: edit flips the switch once and the
        // result is expected to be male.
        String[] keys = {"name", "qq", "phone", "university", "major", "degree", "gender"};
        String[] values = {"小红", "12345", "13800138000", "复旦大学", "物理", "本科", "male"};
        edit(screen, values);
        waitForToast("修改个人资料成功！请稍后重新登录");
        assertTrue(screen.isFinishing());
        Map<String, Object> stored = record("users", "id", id);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], stored.get(keys[i]));
            assertEquals(values[i], prefs("user_" + keys[i]));
        }
        // the account signs in on another phone: the next edit is refused
        post("api_post_validate", "username", prefs("user_username"), "device", "other", "password", "secret1");
        // A fresh edit screen opened from the personal centre, filled with five one-character
        // values.
        edit(centre(R.id.personal_center_my_change_info), "小白", "1", "2", "3", "4", "5");
        waitForToast("您已在别处登录，请检查账号安全");
        assertEquals("小红", stored.get("name"));
    }

    /** Fills the six fields, flips the gender switch and confirms. */
    static void edit(Activity screen, String... values) {
        // Only the first FIELDS.length values are used, and fewer than six makes the array access
        // throw.
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        // The switch is tapped exactly once per call, so calling edit twice on one screen would
        // flip the gender back.
        screen.findViewById(R.id.change_person_info_switcher).performClick();
        screen.findViewById(R.id.change_person_info_confirm).performClick();
    }
}
