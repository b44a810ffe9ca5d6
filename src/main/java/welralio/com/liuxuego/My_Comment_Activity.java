/*
 * Lists the comments the signed-in user has left, each about either a consultant or a program.
 * onCreate sets up a SimpleAdapter over mapList and starts a worker thread that runs network().
 * That method posts the stored token and user id, fills mapList from the reply, and only then
 * attaches the adapter to the list view on the UI thread. Reply codes 204 and 205 and network
 * failures end in a toast instead of a list.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Comment_Activity extends Activity {
    private SimpleAdapter simpleAdapter;
    /**
     * Rows keyed image, name, content and time; they are filled on the worker thread and read by
     * the adapter only once it is attached.
     */
    private List<Map<String,String>> mapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_comment_layout);
        findViewById(R.id.my_comment_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                My_Comment_Activity.this.finish();
            }
        });
        mapList = new ArrayList<Map<String, String>>();
        simpleAdapter = new SimpleAdapter(this, mapList, R.layout.my_comment_item_layout, new String[]{"image", "name", "content", "time"}, new int[]{R.id.my_comment_item_image, R.id.my_comment_title, R.id.my_comment_content, R.id.my_comment_time});
        // Image views get their URL loaded through Universal Image Loader's shared instance;
        // returning false for the text views lets SimpleAdapter set their text itself.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if(view instanceof ImageView){
                    ImageView iv = (ImageView)view;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.toString(), iv);
                    return true;
                }
                return false;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();
    }
    /**
     * Runs on the worker thread, so each UI change is posted with runOnUiThread.
     */
    public void network(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_get_my_comment));
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", share.getString("access_token", "")));
        params.add(new BasicNameValuePair("id", share.getString("user_id", "")));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // Code 204 means there are no comments yet; 205 means the account was signed in
                // elsewhere, and after that toast the application's exit method is called.
                if (jsonObject.getString("code").equals("204")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Comment_Activity.this, "这里暂时没有数据呢", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if (jsonObject.getString("code").equals("205")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Comment_Activity.this, "您已在别处登录，请检查账号安全", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            SysApplication.getInstance().exit();
                        }
                    });
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        // org.json returns a JSON null as the string "null", so a row with no
                        // consultant name is treated as a program comment.
                        if (!jsonArray.getJSONObject(i).getString("consultant_name").equals("null")) {
                            // Consultant rows use the consultant's user id as the thumbnail file
                            // name.
                            String url = "http://www.app-host.example/user/photo/thumb/" + jsonArray.getJSONObject(i).getString("consultant_userID") + ".jpg";
                            map.put("image", url);
                            map.put("name", jsonArray.getJSONObject(i).getString("consultant_name"));
                            map.put("content", jsonArray.getJSONObject(i).getString("content"));
                            map.put("time", jsonArray.getJSONObject(i).getString("created_at"));
                        } else {
                            // The image path is the program id followed directly by "1.jpg", so id
                            // 12 gives the file name "121.jpg".
                            String url = "http://www.app-host.example/international_programme/" + jsonArray.getJSONObject(i).getString("international_programme_id") + "1.jpg";
                            map.put("image", url);
                            map.put("name", jsonArray.getJSONObject(i).getString("international_programme"));
                            map.put("content", jsonArray.getJSONObject(i).getString("content"));
                            map.put("time", jsonArray.getJSONObject(i).getString("created_at"));
                        }
                        mapList.add(map);
                    }
                    // The adapter is set only after every row is added, so it never reads the list
                    // while it is still being filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = (ListView)findViewById(R.id.my_comment_listview);
                            listView.setAdapter(simpleAdapter);
                        }
                    });
                }
            } else {
                // A reply with any status other than 200 shows the same network error toast as a
                // thrown exception.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(My_Comment_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            // Every reply that was read returns here; only an exception falls through to the
            // network error toast after the catch blocks.
            return;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(My_Comment_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
