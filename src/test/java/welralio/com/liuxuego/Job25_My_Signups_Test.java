/*
 * Checks the my-signups list and its detail page. Two programmes are signed up for through the
 * backend, and the second record's status is then changed directly in the backend store. The list
 * must show a different status label for each state, plus the university sent at signup and a
 * picture. Tapping the second row must open a detail page with that programme's name, the changed
 * status, and the phone and major sent at signup.
 */
package welralio.com.liuxuego;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Job25_My_Signups_Test extends App_Test {

    @Test
    public void job25_lists_signups_with_status_labels_and_opens_one() throws Exception {
        String id = signInNewUser(), token = prefs("access_token");
        centre(R.id.personal_center_my_signup);
        waitForToast("这里暂时没有数据呢");
        for (String programme : new String[]{"1", "2"}) {
            post("api_post_signup_program", "userId", id, "type", "international_program", "foreign_id", programme, "name", "小明",
                    "shcool", "南京大学", "major", "机械工程", "grade", "大三", "phone", "13800138000", "email", "a@b.cn", "fee_type", "0", "token", token, "id", id);
        }
        // the organisers take the second one on
        record("signups", "user_id", id, "foreign_id", "2").put("status", "progress");
        picturesInMemory();
        My_Signup_Activity screen = centre(R.id.personal_center_my_signup);
        ListView list = screen.findViewById(R.id.my_signup_listview);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 keeps the status the signup was given while row 1 carries the changed one, so the
        // two labels show how each status value is rendered.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("审核中", text(list, 0, R.id.my_signup_status));
        assertEquals("进行中", text(list, 1, R.id.my_signup_status));
        assertEquals("南京大学", text(list, 1, R.id.my_signup_university));
        assertTrue(picture(list, 1, R.id.my_signup_image));

        list.performItemClick(null, 1, 0);
        My_Signup_Detail_Activity detail = next(screen);
        // The programme name is read from the programme record, not from the signup, so the detail
        // must look it up by the signup's foreign id.
        assertEquals(record("programs", "id", "2").get("program_name"), text(detail, R.id.my_signup_detail_program_name));
        assertEquals("进行中", text(detail, R.id.my_signup_detail_status));
        assertEquals("13800138000", text(detail, R.id.my_signup_detail_phone));
        assertEquals("机械工程", text(detail, R.id.my_signup_detail_major));
    }
}
