/*
 * Checks that each feedback topic opens a dialog, and that sending stores a feedback record for
 * the user with that topic's title and the typed text. The static send helper drives one topic's
 * dialog. A cancelled first attempt must store nothing, since the later waits count the user's
 * records from zero.
 */
package welralio.com.liuxuego;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Job28_Feedback_Test extends App_Test {

    @Test
    public void job28_each_topic_sends_its_title_and_text() throws Exception {
        String id = signInNewUser();
        Feedback_Activity screen = menu(R.id.menu_feedback);
        ListView topics = screen.findViewById(R.id.feedback_listview);
        List<Map<String, Object>> feedback = Backend.state().get("feedback");
        send(topics, 0, "改主意了", AlertDialog.BUTTON_NEGATIVE);
        String[] titles = {"软件有问题", "软件不好看", "我要投诉顾问", "希望开发新的项目/学校", "其他"};
        for (int i = 0; i < titles.length; i++) {
            send(topics, i, "意见" + i, AlertDialog.BUTTON_POSITIVE);
            // The expected count is copied into a final local so the lambda can capture it;
            // reaching exactly one after the first send also shows the cancel stored nothing.
            final int sent = i + 1;
            waitFor(() -> Backend.all(feedback, "user_id", id).size() == sent);
            // Index i matches topic i because records are filtered to this user and each pass adds
            // one, in topic order.
            assertEquals(titles[i], Backend.all(feedback, "user_id", id).get(i).get("title"));
            assertEquals("意见" + i, Backend.all(feedback, "user_id", id).get(i).get("content"));
        }
        waitForToast("我们会尽快回复你的留言哒");
    }

    /** Taps a topic, types the text and taps a button of its dialog. */
    static void send(ListView topics, int topic, String text, int button) {
        topics.performItemClick(null, topic, 0);
        // The dialog is taken as the latest one shown, so this must run right after the tap that
        // opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
    }
}
