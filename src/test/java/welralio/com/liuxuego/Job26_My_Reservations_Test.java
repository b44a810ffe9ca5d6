/*
 * Checks the my-reservations list. Two classes are booked with the same consultant in its last two
 * free slots, each with its own class type. The list must show two rows with that type, the
 * consultant's name, a price and a picture. Tapping a row opens a dialog whose text must equal the
 * duration the backend stored for that reservation.
 */
package welralio.com.liuxuego;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Job26_My_Reservations_Test extends App_Test {

    @Test
    public void job26_lists_reservations_and_shows_the_reserved_time() throws Exception {
        String id = signInNewUser(), token = prefs("access_token");
        centre(R.id.personal_center_my_class);
        waitForToast("这里暂时没有数据呢");
        JSONArray free = post("api_get_consultant_time", "consultant_id", "1").getJSONArray("class_time");
        String[] types = {"选校咨询", "文书修改"};
        for (int i = 0; i < 2; i++) {
            // Slots are taken from the end of the free list, the last and then the one before it,
            // so the two bookings never use the same slot.
            String slot = free.getJSONObject(free.length() - 1 - i).getString("time");
            post("api_post_reserve_class", "consultant_id", "1", "type", types[i], "time", slot, "token", token, "id", id);
        }
        picturesInMemory();
        My_Reserve_Activity screen = centre(R.id.personal_center_my_class);
        ListView list = screen.findViewById(R.id.my_reserve_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(types[i], text(list, i, R.id.my_reserve_item_class_name));
            assertEquals("王芳", text(list, i, R.id.my_signup_name));
        }
        // Row 1 holds the second booked type, so its price is the one expected for that type.
        assertEquals("$50", text(list, 1, R.id.my_reserve_price));
        assertTrue(picture(list, 1, R.id.my_reserve_item_image));

        list.performItemClick(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 of this user's stored reservations is matched with list row 1, so the test
        // relies on the list keeping the store's order.
        Object duration = Backend.all(Backend.state().get("reservations"), "user_id", id).get(1).get("duration");
        assertEquals(duration, ((TextView) shadowOf(dialog).getView()).getText().toString());
    }
}
