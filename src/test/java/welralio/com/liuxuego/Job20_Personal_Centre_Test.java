/*
 * Checks the personal centre. Opened from the side menu, it shows the signed-in user's name and
 * e-mail plus the unread badge passed on by the main page, and each entry opens its screen. Two
 * messages sent from a first user to a second give the badge its count of 2. Reopening with the
 * badge extra removed shows no badge.
 */
package welralio.com.liuxuego;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class Job20_Personal_Centre_Test extends App_Test {

    @Test
    public void job20_centre_shows_the_user_and_badge_and_opens_each_entry() throws Exception {
        // The sender's token is kept because each message is posted with it.
        String sender = signInNewUser(), token = prefs("access_token");
        String me = signInNewUser();
        for (String title : new String[]{"你好", "在吗"}) {
            post("api_post_person_message", "sender", sender, "receiver", me, "title", title, "content", "问个问题", "token", token, "id", sender);
        }
        MainPage_Activity main = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        // Waiting for the count means the intent made by the menu tap carries it.
        waitFor(() -> "2".equals(text(main, R.id.menu_message_btn_badge)));
        main.findViewById(R.id.menu_personal_info).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        // The centre is built from the intent the main page started, so it receives that intent's
        // extras.
        Personal_Center_Activity centre = Robolectric.buildActivity(Personal_Center_Activity.class, asked).setup().get();
        assertEquals(prefs("user_username"), text(centre, R.id.personal_center_name));
        assertEquals(prefs("user_email"), text(centre, R.id.personal_center_email));
        assertEquals("2", text(centre, R.id.personal_center_message_badge));
        int[] entries = {R.id.personal_center_message, R.id.personal_center_my_comment, R.id.personal_center_my_collection,
                R.id.personal_center_my_signup, R.id.personal_center_my_class, R.id.personal_center_my_change_info};
        Class<?>[] screens = {Personal_Message_List_Activity.class, My_Comment_Activity.class, My_Collection_Activity.class,
                My_Signup_Activity.class, My_Reserve_Activity.class, Change_Personal_Info.class};
        // entries and screens are matched by index, so they must stay the same length and in the
        // same order.
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        // opened before MainPage knew the unread count: no badge
        asked.removeExtra("badge");
        // The reused intent differs only by the missing extra, so the hidden badge is caused by
        // that absence.
        centre = Robolectric.buildActivity(Personal_Center_Activity.class, asked).setup().get();
        assertFalse(shown(centre, R.id.personal_center_message_badge));
    }
}
