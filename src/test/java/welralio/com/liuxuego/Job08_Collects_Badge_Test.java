/*
 * Checks what MainPage_Activity fetches when it starts: the unread message count, shown on the
 * menu badge, and the user's collections, stored in the likeAndCollect preferences. A new user
 * with nothing gets an unRead entry, no data entry and a hidden badge. A second user with two
 * collections and two messages gets a badge of 2 and the collections in order. Finally, a login
 * from another device makes the page show a toast and finish.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class Job08_Collects_Badge_Test extends App_Test {

    @Test
    public void job08_collects_and_badge() throws Exception {
        SharedPreferences likes = RuntimeEnvironment.getApplication().getSharedPreferences("likeAndCollect", 0);
        // The first user later sends the two messages, so its id and token are kept.
        String sender = signInNewUser(), senderToken = prefs("access_token");
        Button badge = start().findViewById(R.id.menu_message_btn_badge);
        // Once unRead appears the fetch has finished, so the badge and the data entry can be
        // checked.
        waitFor(() -> likes.contains("unRead"));
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(likes.contains("data"));

        String id = signInNewUser(), token = prefs("access_token");
        // The collections are created directly through the backend API, so the page has to fetch
        // them.
        post("api_post_collect?isDelete=0", "userId", id, "type", "international_program", "foreign_id", "2", "token", token, "id", id);
        post("api_post_collect?isDelete=0", "userId", id, "type", "consultant", "foreign_id", "3", "token", token, "id", id);
        for (String title : new String[]{"你好", "再问一下"})
            post("api_post_person_message", "sender", sender, "receiver", id, "title", title, "content", "...", "token", senderToken, "id", sender);
        Button badge2 = start().findViewById(R.id.menu_message_btn_badge);
        waitFor(() -> "2".equals(badge2.getText().toString()));
        assertEquals(View.VISIBLE, badge2.getVisibility());
        // data holds a JSON array in the order the collections were created.
        JSONArray data = new JSONArray(likes.getString("data", ""));
        assertEquals("2|international_program", data.getJSONObject(0).getString("foreign_id") + "|" + data.getJSONObject(0).getString("type"));
        assertEquals("3|consultant", data.getJSONObject(1).getString("foreign_id") + "|" + data.getJSONObject(1).getString("type"));

        // Signing the second user in as another device makes the token this page holds stale.
        post("api_post_validate", "username", prefs("user_username"), "device", "other", "password", "secret1");
        Activity stale = start();
        waitForToast("您已在别处登录，请检查账号安全");
        assertTrue(stale.isFinishing());
    }

    private static Activity start() {
        return Robolectric.buildActivity(MainPage_Activity.class).setup().get();
    }
}
