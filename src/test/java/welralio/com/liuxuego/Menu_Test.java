package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Job tests that start from MainPage's side menu or from the personal centre it opens. */
public abstract class Menu_Test extends App_Test {

    /** Starts, as the app would, the screen that the activity has just asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Taps a view of the screen and starts the screen it opens. */
    static <T extends Activity> T tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Opens MainPage for the signed-in user and taps an item of its side menu. */
    static <T extends Activity> T menu(int item) throws Exception {
        return tap(Robolectric.buildActivity(MainPage_Activity.class).setup().get(), item);
    }

    /** Opens the personal centre with the extras MainPage's menu gives it and taps one of its entries. */
    static <T extends Activity> T centre(int entry) throws Exception {
        new ImageLoader(RuntimeEnvironment.getApplication()); // MainPage has made the image loader ready
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Personal_Center_Activity.class)
                .putExtra("name", user.getString("user_username", "")).putExtra("email", user.getString("user_email", ""))
                .putExtra("url", "http://www.studyplatform.example/" + user.getString("user_photoaddr", "")).putExtra("badge", "0");
        return tap(Robolectric.buildActivity(Personal_Center_Activity.class, i).setup().get(), entry);
    }

    /** The text of view id in the row at position of a list, as its adapter binds it. */
    static String text(AdapterView<?> list, int position, int id) {
        Adapter a = list.getAdapter();
        return ((TextView) a.getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
