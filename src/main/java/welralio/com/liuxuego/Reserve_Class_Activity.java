/*
 * onCreate turns the "type" extra into Class_Type_Data objects with one tagged radio button each,
 * and turns the "time" extra into date/time maps that Class_Adapter lists. The submit handler
 * copies the checked button's tag into typeStr and the selected slot tags into timeStr. Those two
 * fields are shared with the worker thread, where network() posts the booking form. It then
 * reports the backend's answer with a toast on the main thread, closing the screen on success or
 * ending the app on code 205.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
 * Books a class with one consultant. The extras come from Consultant_Activity: "image", "name",
 * "university" and "consultant_id" describe the consultant, "type" is the JSON array of class
 * types [{type, fee}] and "time" the JSON array of free half-hour slots [{date, time}].
 */
public class Reserve_Class_Activity extends Activity {
    /**
     * Filled once in onCreate; its order is the order of the radio buttons, and only the first
     * entry starts checked.
     */
    private ArrayList<Class_Type_Data> classType;
    /**
     * Each map holds the "date" and "time" strings of one free slot and is handed to Class_Adapter
     * as its data.
     */
    private ArrayList<Map<String,Object>> timeList;
    /**
     * Both are copied from the screen on the main thread before the worker starts.
     */
    private String typeStr;
    /**
     * Comma-joined tags of the selected slot buttons, for example "2,5"; it is "" when no slot is
     * selected, and then no request is sent.
     */
    private String timeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_class_layout);

        findViewById(R.id.reserve_class_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //使用ImageLoader加载图片
        new ImageLoader(this);
        // The "image" extra is a path relative to the site root and must be present, since concat
        // throws on null.
        String url = "http://www.consultsite.example/".concat(getIntent().getStringExtra("image"));
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, (ImageView)findViewById(R.id.reserve_class_image));
        ((TextView)findViewById(R.id.reserve_class_name)).setText(getIntent().getStringExtra("name"));
        ((TextView)findViewById(R.id.reserve_class_university)).setText(getIntent().getStringExtra("university"));

        // One radio button per class type, the first one chosen at the start.
        classType = new ArrayList<Class_Type_Data>();
        try {
            // A malformed "type" extra is only logged: elements parsed before the error stay, so
            // the group may get fewer buttons or none.
            JSONArray js = new JSONArray(getIntent().getStringExtra("type"));
            for (int i = 0; i < js.length(); i++) {
                Gson gson = new Gson();
                // Each element is turned back into text with getString(i) and read by Gson; an
                // element without "type" or "fee" leaves that getter null, and the label built
                // below would then throw.
                Class_Type_Data data = gson.fromJson(js.getString(i), new TypeToken<Class_Type_Data>() {
                }.getType());
                classType.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RadioGroup typeGroup = (RadioGroup)findViewById(R.id.reserve_class_type_group);
        for (int i = 0; i < classType.size(); i++) {
            RadioButton btn = new RadioButton(this);
            // For type "A" and fee "200" the label reads "A  ￥200"; the tag keeps just "A", which
            // is what the form sends as "type".
            btn.setText(classType.get(i).getType().concat("  ￥").concat(classType.get(i).getFee()));
            btn.setTag(classType.get(i).getType());
            typeGroup.addView(btn);
            // The button has no id of its own until RadioGroup assigns one as the child is added,
            // so check() has to follow addView. With no class types nothing is checked and typeStr
            // is sent as "".
            if (i == 0) {
                typeGroup.check(btn.getId());
            }
        }

        // The free slots, listed with Class_Adapter, whose select buttons carry the slot number as
        // their tag.
        timeList = new ArrayList<Map<String,Object>>();
        try {
            // As with the types, a parse error or an element missing "date" or "time" stops the
            // loop and keeps only the slots read so far.
            JSONArray timeArray = new JSONArray(getIntent().getStringExtra("time"));
            for (int i = 0; i < timeArray.length(); i++) {
                JSONObject object = timeArray.getJSONObject(i);
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("date", object.getString("date"));
                map.put("time", object.getString("time"));
                timeList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView)findViewById(R.id.reserve_class_listview)).setAdapter(new Class_Adapter(this, timeList));

        findViewById(R.id.reserve_class_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup group = (RadioGroup)findViewById(R.id.reserve_class_type_group);
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                // With nothing checked the id is -1, findViewById returns null and the type
                // becomes "".
                typeStr = checked == null ? "" : checked.getTag().toString();
                // Class_Adapter keeps the choice only in its rows' select buttons, so the chosen
                // slots are read off the rows on screen.
                ListView listView = (ListView)findViewById(R.id.reserve_class_listview);
                timeStr = "";
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View selectBtn = listView.getChildAt(i).findViewById(R.id.reserve_class_time_select_btn);
                    if (selectBtn.isSelected()) {
                        // Example: rows tagged 2 and 5 are selected, so timeStr goes "" then "2"
                        // then "2,5"; only later tags get a leading comma.
                        timeStr = timeStr.isEmpty() ? selectBtn.getTag().toString()
                                : timeStr.concat(",").concat(selectBtn.getTag().toString());
                    }
                }
                // No slot chosen: a centred toast asks for a time and nothing is sent.
                if( timeStr.length() == 0 ){
                    Toast toast = Toast.makeText(Reserve_Class_Activity.this,"请选择预约时间",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    // The post runs off the main thread, where Android does not allow network
                    // calls; each tap that gets here starts its own thread.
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
     * Runs on a worker thread. token and id come from the "user" preferences and are "" when
     * absent.
     */
    public void network(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_reserve_class));

        SharedPreferences share = getSharedPreferences("user",MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("consultant_id",getIntent().getStringExtra("consultant_id")));
        params.add(new BasicNameValuePair("type",typeStr));
        params.add(new BasicNameValuePair("time",timeStr));
        params.add(new BasicNameValuePair("token",share.getString("access_token","")));
        params.add(new BasicNameValuePair("id",share.getString("user_id","")));

        try {
            // The form is encoded as UTF-8 so that non-ASCII type names reach the backend intact.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = HttpInstrumentation.execute(httpClient, httpPost);

            // Only a 200 reply is read; any other status skips to the network-error toast at the
            // end.
            if( 200 == response.getStatusLine().getStatusCode() ){
                String result = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // The "code" field is compared as a string; a reply without it throws
                // JSONException and also ends in the network-error toast.
                if( jsonObject.getString("code").equals("204") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Reserve_Class_Activity.this,"预约失败，请重新选择时间",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    // Each branch returns so that the network-error toast below is not also shown.
                    return;
                }
                else if( jsonObject.getString("code").equals("205") ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Reserve_Class_Activity.this,"您已在别处登录，请检查账号安全",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The session is taken as lost: every registered screen is finished
                            // and the process ends right after the toast is queued.
                            SysApplication.getInstance().exit();
                        }
                    });
                    return;
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Reserve_Class_Activity.this,"预约成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    // finish() is called from the worker thread while the success toast is posted
                    // to the main thread, and closes the booking screen.
                    finish();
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

        // Reached on a non-200 status or on any caught exception.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Reserve_Class_Activity.this,"网络错误，请检查网络",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
