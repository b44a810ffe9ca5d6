/*
 * Composes a private message to another user and sends it. onCreate fills the title and receiver
 * labels from the Intent's "title" and "name" extras. The send button copies the two EditText
 * values into titleStr and contentStr, shows a progress dialog and starts a worker thread that
 * runs network(). network() posts the sender, the receiver (the Intent's "id" extra), title,
 * content and the stored session, then reports the outcome with a toast and closes the screen on
 * success.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

public class Person_Message_Activity extends Activity {

    /**
     * Set by the send click on the UI thread just before the worker thread starts, then read by
     * network(); starting the thread after the assignments makes the values visible to it.
     */
    private String titleStr;
    private String contentStr;

    /**
     * Created anew for each send and closed inside network(), either right after a response
     * arrives or in the final error runnable.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.person_message_layout);

        ((TextView)findViewById(R.id.person_message_title)).setText(getIntent().getStringExtra("title"));

        ((TextView)findViewById(R.id.person_message_receiver)).setText("收件人：".concat(getIntent().getStringExtra("name")));

        findViewById(R.id.person_message_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.person_message_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleStr = ((EditText)findViewById(R.id.person_message_content_title)).getText().toString();
                contentStr = ((EditText)findViewById(R.id.person_message_content_content)).getText().toString();
                // Only an empty body is refused. The title may be empty, and a body of only spaces
                // still passes.
                if( contentStr.length() == 0 ){
                    Toast toast = Toast.makeText(Person_Message_Activity.this,"请输入正文内容",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    // The last argument makes the progress dialog indeterminate, so it shows no
                    // percentage.
                    dialog = ProgressDialog.show(Person_Message_Activity.this,"","上传中...",true);
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            network();
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Runs on the worker thread started by the send button. The stored user_id is sent twice, as
     * "sender" and as "id", next to the access token.
     */
    public void network(){
        String url = getString(R.string.api_post_person_message);
        HttpPost httpPost = new HttpPost(url);

        SharedPreferences share = getSharedPreferences("user",MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sender",share.getString("user_id","")));
        params.add(new BasicNameValuePair("receiver",getIntent().getStringExtra("id")));
        params.add(new BasicNameValuePair("title",titleStr));
        params.add(new BasicNameValuePair("content",contentStr));
        params.add(new BasicNameValuePair("token",share.getString("access_token","")));
        params.add(new BasicNameValuePair("id",share.getString("user_id","")));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = HttpInstrumentation.execute(httpClient, httpPost);

            // The dialog is closed as soon as any response arrives, before the status or body is
            // checked, so none of the branches below close it again.
            dialog.cancel();

            if( 200 == response.getStatusLine().getStatusCode() ){
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // On this screen code 204 counts as a failure and gets the network-error toast.
                if( jsonObject.getString("code").equals("204") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Person_Message_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                else if( jsonObject.getString("code").equals("205") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Person_Message_Activity.this,"请检查网络环境",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                else{
                    // Any code other than 204 and 205 counts as sent. The toast is queued first
                    // and the screen is finished right after it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Person_Message_Activity.this,"私信成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    finish();
                    return;
                }
            }
            else{
                // A non-200 status shows the network-error toast and keeps the screen open with
                // the typed text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Person_Message_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                return;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only from the catch blocks, because every other path returns; all three
        // exception types end in this toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the request may have failed before the dialog was closed
                dialog.cancel();
                Toast toast = Toast.makeText(Person_Message_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

}
