/*
 * Shows a web page in a WebView, using the URL from the launching Intent's "url" extra. The back
 * button only finishes the activity, which returns to whichever screen opened it.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class Newspaper_Detail_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newspaper_detail_layout);

        findViewById(R.id.newspaper_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((WebView)findViewById(R.id.newspaper_detail_webview)).loadUrl(getIntent().getStringExtra("url"));

    }

}
