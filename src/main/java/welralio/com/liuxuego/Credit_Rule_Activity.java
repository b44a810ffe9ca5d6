/*
 * Shows the static credit rules layout; its only behavior is the back button, which finishes the
 * activity and returns to the previous screen.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class Credit_Rule_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_rule_layout);
        ImageButton creditBackBtn = (ImageButton)findViewById(R.id.credit_back_btn);
        creditBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
