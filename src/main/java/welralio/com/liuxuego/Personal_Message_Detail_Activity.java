/*
 * Shows one private message and, in the background, tells the server that this message has been
 * read. onCreate starts a worker thread running network() while it fills the title and content
 * from Intent extras, so the text appears without waiting for the request. network() posts the
 * message id with the stored token and user id, and goes back to the UI thread for any toast. The
 * reply button passes the sender's id and name on to Person_Message_Activity, so the answer goes
 * to whoever wrote this message.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Message_Detail_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_message_detail_layout);
        // The request runs off the main thread because Android does not allow blocking network
        // calls there. The thread is not tied to the activity's lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();
        ((TextView)findViewById(R.id.personal_message_detail_title)).setText(getIntent().getStringExtra("title"));
        ((TextView)findViewById(R.id.personal_message_detail_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.personal_message_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.personal_message_detail_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Message_Detail_Activity.this, Person_Message_Activity.class);
                // "senderId" and "from" come from the list screen's item click. They are renamed
                // to "id" and "name" for the reply screen.
                i.putExtra("id", getIntent().getStringExtra("senderId"));
                i.putExtra("name", getIntent().getStringExtra("from"));
                i.putExtra("title", "回复私信");
                startActivity(i);
            }
        });
    }
    /**
     * Runs on the worker thread, so every toast goes through runOnUiThread. Code "204" ends
     * quietly and "205" means the account is in use elsewhere. Anything else falls through to the
     * generic network error toast: a non-200 status, any other code, or a caught exception.
     */
    public void network() {
        String path = getString(R.string.api_post_update_message_status);
        HttpPost httpPost = new HttpPost(path);
        // Credentials come from the "user" preferences. A missing token or user id is sent as an
        // empty string, not left out.
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("msgid", getIntent().getStringExtra("msg_id")));
        params.add(new BasicNameValuePair("token", share.getString("access_token", "")));
        params.add(new BasicNameValuePair("id", share.getString("user_id", "")));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = HttpInstrumentation.execute(client, httpPost);
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // Code "204" is the only result handled as success here, and it returns without
                // telling the user anything.
                if (jsonObject.getString("code").equals("204")) {
                    return;
                } else if (jsonObject.getString("code").equals("205")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Personal_Message_Detail_Activity.this, "您已在别处登录，请检查账号安全", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The exit is called inside the same UI runnable, right after the
                            // toast is shown.
                            SysApplication.getInstance().exit();
                        }
                    });
                    return;
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a non-200 status, a code other than 204 or 205, or any caught exception.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Personal_Message_Detail_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
