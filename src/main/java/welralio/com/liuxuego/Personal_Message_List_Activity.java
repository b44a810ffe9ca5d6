/*
 * Fetches the user's private messages from the server and lists them, marking the unread ones.
 * onCreate creates the empty mapList, starts network() on a worker thread, and then builds the
 * SimpleAdapter over that same list, so the parser and the adapter share one list of string maps.
 * network() fills mapList and only then attaches the adapter on the UI thread, so the list shows
 * nothing until the response is parsed. Tapping a row copies that row's map values into extras for
 * Personal_Message_Detail_Activity.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Message_List_Activity extends Activity {
    private ListView listView;
    /**
     * Each map holds one message under the keys title, content, from, time, isRead, id and sender.
     * The first five are bound to row views; id and sender are read only on click.
     */
    private List<Map<String, String>> mapList;
    private SimpleAdapter adapter;
    /**
     * Page number appended to the request URL. It is set to 0 in onCreate, so the first request
     * asks for "?page=0".
     */
    private int page;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        page = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_message_list_layout);
        ImageButton backBtn = (ImageButton)findViewById(R.id.personal_message_list_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapList = new ArrayList<Map<String, String>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();
        // The key array and the view id array pair up by position: "title" goes to the title view,
        // "isRead" to the isRead view, and so on.
        adapter = new SimpleAdapter(Personal_Message_List_Activity.this,mapList,R.layout.personal_message_list_item,
                new String[]{"title","content","from","time","isRead"}
        ,new int[]{R.id.personal_message_list_item_title,R.id.personal_message_list_item_content,
                R.id.personal_message_list_item_from,R.id.personal_message_list_item_time,R.id.personal_message_list_item_isRead});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Button extends TextView, so this check must come before the TextView branch, or
                // the read flag would be shown as raw text. Returning true tells SimpleAdapter the
                // view is already bound. A value other than "0" or "1" leaves the button's text
                // unchanged.
                if(view instanceof Button) {
                    if(data.toString().equals("0")) {
                        ((Button)view).setText("未读");
                    } else if(data.toString().equals("1")) {
                        ((Button)view).setText(" ");
                    }
                    return true;
                } else if(view instanceof TextView) {
                    ((TextView)view).setText(data.toString());
                    return false;
                } else {
                    // Any other view type is left to SimpleAdapter's default binding.
                    return false;
                }
            }
        });
        listView = (ListView)findViewById(R.id.personal_message_list_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Personal_Message_List_Activity.this, Personal_Message_Detail_Activity.class);
                // position indexes mapList directly, which works because the adapter is backed by
                // this same list and no header views are added.
                Map<String, String> m = mapList.get(position);
                i.putExtra("title", m.get("title"));
                i.putExtra("content", m.get("content"));
                i.putExtra("from", m.get("from"));
                // The "sender" and "id" keys become "senderId" and "msg_id". The detail screen
                // uses them for its reply and for its read-status request.
                i.putExtra("senderId", m.get("sender"));
                i.putExtra("msg_id", m.get("id"));
                startActivity(i);
            }
        });
    }
    public void network() {
        // With page 0, the URL is the configured endpoint followed by "?page=0". The token and
        // user id go in the form body, not the URL.
        String path = getString(R.string.api_post_get_message).concat("?page=").concat(String.valueOf(page));
        HttpPost httpPost = new HttpPost(path);
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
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
                // Code "204" means there are no messages: a toast is shown and the adapter is
                // never attached.
                if (jsonObject.getString("code").equals("204")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Personal_Message_List_Activity.this, "这里没有数据哟", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                } else if (jsonObject.getString("code").equals("205")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Personal_Message_List_Activity.this, "请检查网络环境", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                // Each field is read with getString, so a missing key throws JSONException and
                // stops the loop. Rows added before the failure stay in mapList, but the adapter
                // is not attached and the error toast below is shown.
                JSONArray array = jsonObject.getJSONArray("data");
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("title", object.getString("title"));
                    map.put("isRead", object.getString("isRead"));
                    map.put("content", object.getString("content"));
                    // The server fields "created_at" and "name" are stored under "time" and "from"
                    // to match the adapter's keys.
                    map.put("time", object.getString("created_at"));
                    map.put("from", object.getString("name"));
                    map.put("id", object.getString("id"));
                    map.put("sender", object.getString("sender"));
                    mapList.add(map);
                }
                // mapList is filled on this worker thread before the adapter is attached on the UI
                // thread, so the ListView never reads the list while it is changing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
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
        // Reached on a non-200 status or a caught exception. A parsed 200 response returns
        // earlier, after attaching the list or after its 204 or 205 toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Personal_Message_List_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
