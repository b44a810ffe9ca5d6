/*
 * Checks the my-comments list. While the new user has no comments the screen must show a toast.
 * Then one comment on a programme and one on a consultant are posted through the backend, and the
 * reopened list must hold two rows in posting order. Each row shows its subject's title and the
 * posted text, and the consultant's row also shows a picture.
 */
package welralio.com.liuxuego;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Job23_My_Comments_Test extends App_Test {

    @Test
    public void job23_lists_the_users_comments_on_programmes_and_consultants() throws Exception {
        // The same user id is sent as the comment's owner and, together with the token, as the
        // credentials each post carries.
        String id = signInNewUser(), token = prefs("access_token");
        centre(R.id.personal_center_my_comment);
        waitForToast("这里暂时没有数据呢");
        post("api_post_comment", "userId", id, "type", "international_program", "foreign_id", "6", "rating", "0",
                "content", "很有收获", "token", token, "id", id);
        post("api_post_comment", "userId", id, "type", "consultant", "foreign_id", "5", "rating", "0",
                "content", "耐心细致", "token", token, "id", id);
        picturesInMemory();
        My_Comment_Activity screen = centre(R.id.personal_center_my_comment);
        ListView list = screen.findViewById(R.id.my_comment_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0's title is read from programme 6's own record, so the check holds whatever name
        // the seed data gives it.
        assertEquals(record("programs", "id", "6").get("program_name"), text(list, 0, R.id.my_comment_title));
        assertEquals("很有收获", text(list, 0, R.id.my_comment_content));
        assertEquals("刘洋", text(list, 1, R.id.my_comment_title));
        assertEquals("耐心细致", text(list, 1, R.id.my_comment_content));
        assertTrue(picture(list, 1, R.id.my_comment_item_image));
    }
}
