/*
 * Shows the signed-in user's reservations as a list. onCreate builds a SimpleAdapter over mapList
 * and starts a worker thread that runs network(). network() posts the stored token and user id,
 * turns each record of the "data" array into a row map, and then attaches the adapter to the list
 * view on the UI thread. Server codes "204" and "205", a non-200 status and any caught exception
 * each end in a centered toast instead. Tapping a row opens a dialog whose text comes from extra
 * keys in the same map, keys the adapter never binds.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class My_Reserve_Activity extends Activity {

    /**
     * Adapter over mapList; the list view only gets it after network() has finished filling the
     * rows.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * One map per reservation, in server order, so a list position is also the index here. Besides
     * the ten keys shown in each row, every map carries "duration", "goodsdescription" and
     * "required_day", which only the tap handler reads.
     */
    private List<Map<String,String>> mapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_reserve_layout);

        mapList = new ArrayList<>();

        findViewById(R.id.my_reserve_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keys and view ids pair up by position: "image" goes to my_reserve_item_image, "order" to
        // my_reserve_item_order, and so on down to "price" into my_reserve_price.
        simpleAdapter = new SimpleAdapter(
                this,
                mapList,
                R.layout.my_reserve_item_layout,
                new String[]{
                        "image",
                        "order",
                        "due",
                        "name",
                        "university",
                        "major",
                        "class",
                        "reserve",
                        "purchase",
                        "price"
                },
                new int[]{
                        R.id.my_reserve_item_image,
                        R.id.my_reserve_item_order,
                        R.id.my_reserve_item_due,
                        R.id.my_signup_name,
                        R.id.my_reserve_item_university,
                        R.id.my_reserve_item_major,
                        R.id.my_reserve_item_class_name,
                        R.id.my_reserve_item_reserve_date,
                        R.id.my_reserve_item_purchase_time,
                        R.id.my_reserve_price
                }
        );
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The "image" value is already a full URL built in network(), so it goes straight
                // to the image loader. Returning true stops SimpleAdapter from trying to bind the
                // ImageView itself.
                if( view instanceof ImageView ){
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.toString(),(ImageView)view);
                    return true;
                }
                // Returning false lets SimpleAdapter run its own binding on the text views, which
                // is how they receive their strings.
                return false;
            }
        });
        // The request must run off the main thread because Android refuses network calls on the UI
        // thread. It runs once per creation of the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();

        ((ListView)findViewById(R.id.my_reserve_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView textView = new TextView(My_Reserve_Activity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                // A row whose "goodsdescription" is exactly "class" shows its duration. Any other
                // value, including a different spelling or case, shows required_day instead.
                if( mapList.get(position).get("goodsdescription").equals("class") ){
                    // 时间
                    textView.setText(mapList.get(position).get("duration"));
                }
                else{
                    // 日期
                    textView.setText(mapList.get(position).get("required_day"));
                }
                // Both buttons pass a null listener, so either one only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(My_Reserve_Activity.this);
                builder.setTitle("预约时间").setView(textView).setNegativeButton("取消", null);
                builder.setPositiveButton("好的", null);
                builder.show();
            }
        });

    }

    /**
     * Runs on the worker thread started in onCreate. The session comes from the "user"
     * preferences; a missing key is sent as an empty string, and the request still goes out.
     */
    public void network(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_get_my_reserve));

        SharedPreferences share = getSharedPreferences("user",MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token",share.getString("access_token","")));
        params.add(new BasicNameValuePair("id",share.getString("user_id","")));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = HttpInstrumentation.execute(httpClient, httpPost);

            // Only status 200 leads to parsing the body; any other status shows the network-error
            // toast and returns.
            if( 200 == response.getStatusLine().getStatusCode() ){
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // The code is read with getString, so a numeric 204 in the JSON also compares
                // equal to "204". A missing "code" key throws JSONException and ends in the final
                // toast.
                if( jsonObject.getString("code").equals("204") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Reserve_Activity.this,"这里暂时没有数据呢",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    // Each branch returns so that the trailing error toast is reached only after
                    // an exception.
                    return;
                }
                else if( jsonObject.getString("code").equals("205") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(My_Reserve_Activity.this,"您已在别处登录，请检查账号安全",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // For code 205 (logged in elsewhere) the toast is shown and then the
                            // whole app is closed through SysApplication.
                            SysApplication.getInstance().exit();
                        }
                    });
                    return;
                }
                else{
                    // Any code other than 204 and 205 counts as success and requires a "data"
                    // array. Every field is read with getString, so a single missing key in any
                    // record aborts the whole list with JSONException.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++) {
                        Map<String, String> map = new HashMap<>();
                        // 获取图片网址
                        String imageURL = "http://www.app-host.example/user/photo/thumb/"
                                .concat(jsonArray.getJSONObject(i).getString("user_id"))
                                .concat(".jpg");
                        map.put("image", imageURL);
                        map.put("order", "订单号：".concat(jsonArray.getJSONObject(i).getString("id")));
                        // Every row is marked valid; nothing in the response is checked to decide
                        // this.
                        map.put("due", "有效");
                        map.put("name", jsonArray.getJSONObject(i).getString("name"));
                        map.put("university", jsonArray.getJSONObject(i).getString("university"));
                        map.put("major", jsonArray.getJSONObject(i).getString("major"));
                        map.put("class", jsonArray.getJSONObject(i).getString("goodsname"));
                        map.put("reserve", jsonArray.getJSONObject(i).getString("reserved_date"));
                        map.put("purchase", "购买时间".concat(jsonArray.getJSONObject(i).getString("created_at")));
                        // A fee of "120" is shown as "$120".
                        map.put("price", "$"+jsonArray.getJSONObject(i).getString("fee"));
                        map.put("duration", jsonArray.getJSONObject(i).getString("duration"));
                        map.put("goodsdescription", jsonArray.getJSONObject(i).getString("goodsdescription"));
                        map.put("required_day", jsonArray.getJSONObject(i).getString("required_day"));
                        mapList.add(map);
                    }
                    // Setting the adapter only now, after the list is complete, is what makes the
                    // rows appear; until then the list view has no adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView)findViewById(R.id.my_reserve_listview)).setAdapter(simpleAdapter);
                        }
                    });
                    return;
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(My_Reserve_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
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

        // Reached only through one of the catch blocks, since every other path returns, so all
        // three exception types give the same network-error toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(My_Reserve_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

}
