/*
 * Lists the user's program sign-ups and opens a detail screen for the one tapped. network() posts
 * the stored token and user id, parses each element of the "data" array with Gson into a
 * My_Signup_Data, and builds a display map for it. The UI thread then replaces the contents of
 * mapList and dataArr together and sets the adapter again, so a row's position is also its index
 * in dataArr. The click handler depends on that index to pick the record it passes on. Codes 204
 * and 205, a non-200 status and any caught exception each show a toast and leave the current rows
 * as they were.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

/**
 * Lists the user's sign-ups. Data is fetched on a worker thread in every onResume (which also
 * follows onCreate), so returning from the detail screen reloads the list.
 */
public class My_Signup_Activity extends Activity {

    /**
     * Adapter over mapList; it is set on the list view again after each successful reload.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * Display rows; only changed on the UI thread, in the last runnable of network().
     */
    private List<Map<String,String>> mapList;
    /**
     * Parsed records in the same order as mapList. The item click reads dataArr.get(position), so
     * both lists must always be cleared and refilled together.
     */
    private ArrayList<My_Signup_Data> dataArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_signup_layout);

        findViewById(R.id.my_signup_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mapList = new ArrayList<>();

        dataArr = new ArrayList<>();

        // Keys and view ids pair up by position. "image" holds the record's foreign id rather than
        // a URL; the view binder builds the URL from it.
        simpleAdapter = new SimpleAdapter(
                this,
                mapList,
                R.layout.my_signup_item_layout,
                new String[]{
                        "image",
                        "title",
                        "order",
                        "name",
                        "university",
                        "major",
                        "email",
                        "telephone",
                        "update_time",
                        "status"
                },
                new int[]{
                        R.id.my_signup_image,
                        R.id.my_signup_program_name,
                        R.id.my_signup_no_order,
                        R.id.my_signup_name,
                        R.id.my_signup_university,
                        R.id.my_signup_major,
                        R.id.my_signup_email,
                        R.id.my_signup_phone,
                        R.id.my_signup_update_time,
                        R.id.my_signup_status
                }
        );
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if( view instanceof ImageView ){
                    // The foreign id is placed between a fixed base address and the suffix
                    // "1.jpg", so an id of "42" gives an address ending in "421.jpg".
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            "http://www.app-host.example/international_programme/"
                                    .concat(data.toString())
                                    .concat("1.jpg"),
                            (ImageView)view);
                    return true;
                }
                // Returning false keeps SimpleAdapter's default binding for the text views, which
                // fills them.
                return false;
            }
        });

        ((ListView)findViewById(R.id.my_signup_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped record is sent whole as a Parcelable under "data", so the detail
                // screen has everything it shows without a second request.
                Intent i = new Intent(My_Signup_Activity.this,My_Signup_Detail_Activity.class);
                Bundle bundle = new Bundle();
                My_Signup_Data data = dataArr.get(position);
                bundle.putParcelable("data",data);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Network calls must stay off the UI thread; network() posts each of its UI changes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();
    }

    /**
     * Runs on a worker thread started in onResume. The token and user id come from the "user"
     * preferences and default to empty strings when missing.
     */
    public void network(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_get_my_signup));

        SharedPreferences share = getSharedPreferences("user",MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token",share.getString("access_token","")));
        params.add(new BasicNameValuePair("id",share.getString("user_id","")));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = HttpInstrumentation.execute(httpClient, httpPost);

            // Only status 200 is parsed; any other status gets the network-error toast and keeps
            // the existing rows.
            if( 200 == response.getStatusLine().getStatusCode() ){
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // getString also turns a numeric 204 into "204"; a missing "code" key throws
                // JSONException and leads to the final toast.
                if( jsonObject.getString("code").equals("204") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Signup_Activity.this,"这里暂时没有数据呢",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                else if( jsonObject.getString("code").equals("205") ){
                    // Code 205 only shows a toast and returns; the list keeps its previous rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Signup_Activity.this,"请检查网络环境",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                else{
                    // Any code other than 204 and 205 counts as success and requires a "data"
                    // array.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // One Gson instance parses every element in turn.
                    Gson gson = new Gson();
                    // The rows are built here and swapped into the adapter's lists on the UI
                    // thread, so a reload never changes them under the list view or another load.
                    final List<Map<String,String>> maps = new ArrayList<>();
                    final ArrayList<My_Signup_Data> records = new ArrayList<>();
                    for(int x=0;x<jsonArray.length();x++) {
                        // Each element is written back to JSON text and parsed into a
                        // My_Signup_Data, whose getters supply the row fields below.
                        My_Signup_Data data = gson.fromJson(jsonArray.get(x).toString(),
                                new TypeToken<My_Signup_Data>() {
                                }.getType());
                        Map<String, String> map = new HashMap<>();
                        map.put("image", data.getForeign_id());
                        map.put("title", data.getProgram_name());
                        map.put("order","订单号：".concat(data.getId()));
                        map.put("name",data.getName());
                        map.put("university",data.getSchool());
                        map.put("major",data.getMajor());
                        map.put("email",data.getEmail());
                        map.put("telephone",data.getPhone());
                        map.put("update_time","更新时间：".concat(data.getCreated_at()));
                        // Status mapping: "progress" shows 进行中 (in progress), "review" shows 审核中
                        // (under review), "failure" shows 失效 (expired). Any other value, including
                        // an unknown one, shows 已完成 (completed).
                        if( data.getStatus().equals("progress") ){
                            map.put("status","进行中");
                        }
                        else if( data.getStatus().equals("review") ){
                            map.put("status","审核中");
                        }
                        else if( data.getStatus().equals("failure") ){
                            map.put("status","失效");
                        }
                        else{
                            map.put("status","已完成");
                        }
                        maps.add(map);
                        records.add(data);
                    }
                    // Setting the adapter again after each reload makes the list view read the
                    // refilled mapList. Both lists are refilled together to keep their indexes
                    // aligned.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lists are cleared first, so each reload replaces the rows
                            // instead of adding them after the old ones.
                            mapList.clear();
                            dataArr.clear();
                            mapList.addAll(maps);
                            dataArr.addAll(records);
                            ((ListView)findViewById(R.id.my_signup_listview)).setAdapter(simpleAdapter);
                        }
                    });
                    return;
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-200 status shows the network-error toast and leaves the list
                        // unchanged.
                        Toast toast = Toast.makeText(My_Signup_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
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
        // exception types give the same toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(My_Signup_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

}
