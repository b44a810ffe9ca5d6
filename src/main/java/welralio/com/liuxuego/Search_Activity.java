/*
 * Shows the search layout, giving the left tab button the accent color "#f9656d" and the right one
 * "#ffffff".
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

public class Search_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        ((Button) findViewById(R.id.search_left_btn)).setTextColor(Color.parseColor("#f9656d"));
        ((Button) findViewById(R.id.search_right_btn)).setTextColor(Color.parseColor("#ffffff"));
    }


}
