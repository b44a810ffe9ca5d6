package welralio.com.liuxuego;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * A static page that shows the about us layout. The back button just finishes the activity.
 */
public class About_Us_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        ImageButton aboutBackBtn = (ImageButton)findViewById(R.id.about_us_back_btn);
        aboutBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
