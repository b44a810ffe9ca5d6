package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Welcome screen for a visitor without a valid login. Both buttons open Login_Activity; the
 * "is_Login" extra picks its login (true) or register (false) panel.
 */
public class Default extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_layout);
        findViewById(R.id.default_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Default.this, Login_Activity.class);
                i.putExtra("is_Login", true);
                startActivity(i);
            }
        });
        findViewById(R.id.default_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Default.this, Login_Activity.class);
                i.putExtra("is_Login", false);
                startActivity(i);
            }
        });
    }
}
