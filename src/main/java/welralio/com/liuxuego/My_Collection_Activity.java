/*
 * Shows the signed-in user's saved items in two tabs: a list of programs and a grid of
 * consultants. onCreate builds the tabs and views, then starts a worker thread. That thread calls
 * getProgramData, which runs network() to post the stored token and user id and to fill
 * programDataArr and consultantDataArr. It then calls getConsultantData, which reads
 * consultantDataArr, so that order must hold. The adapters are attached on the UI thread only
 * after both steps; tapping a consultant first fetches its class types and times on another thread
 * and then opens its page.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

public class My_Collection_Activity extends Activity {

    private PullToRefreshListView mProgramListView;
    private PullToRefreshGridView mConsultantGridView;
    private programAdapter mProgramAdapter;
    private consultantAdapter mConsultantAdapter;
    /**
     * Row maps handed to the two adapters; they are filled on the worker thread before the
     * adapters are attached.
     */
    private ArrayList<Map<String, Object>> ProgramList;
    private ArrayList<Map<String, Object>> ConsultantList;
    /**
     * Parsed server records, index-aligned with the rows built from them; the click handlers read
     * them to pass the tapped item on, and network() replaces them with new lists on each call.
     */
    private ArrayList<Program_Data> programDataArr;
    private ArrayList<Consultant_Data> consultantDataArr;

    private TextView mProgramBtnView;
    private TextView mConsultantBtnView;

    /**
     * Written by getConsultantClass on a worker thread and read right after by that same thread in
     * the consultant click handler; null means no class types could be read.
     */
    private String classType;
    private String classTime;
    public ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_layout);

        findViewById(R.id.my_collection_bacn_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                My_Collection_Activity.this.finish();
            }
        });

        final TabHost tabHost = (TabHost) findViewById(R.id.TabHost01);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.program_layout).setIndicator("背景提升"));
        tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.consultant_layout).setIndicator("顾问商城"));
        final TabWidget tabWidget = tabHost.getTabWidget();
        // Each tab indicator gets a white background and a height of 100 pixels; tab 0's title
        // becomes the program button and any other tab's title the consultant button.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.white);
            view.getLayoutParams().height = 100;
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            if (tv != null) {
                if (i == 0) {
                    mProgramBtnView = tv;
                } else {
                    mConsultantBtnView = tv;
                }
                tv.setTextSize(18);
                tabWidget.setBackground(getDrawable(R.drawable.spot1));
            }
        }
        // The selected tab's title is drawn in #ff8161 and the other in #a9a9a9, and the widget
        // background switches between spot1 and spot2 to match.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tab1")) {
                    mProgramBtnView.setTextColor(Color.parseColor("#ff8161"));
                    mConsultantBtnView.setTextColor(Color.parseColor("#a9a9a9"));
                    tabWidget.setBackground(getDrawable(R.drawable.spot1));
                } else {
                    mProgramBtnView.setTextColor(Color.parseColor("#a9a9a9"));
                    mConsultantBtnView.setTextColor(Color.parseColor("#ff8161"));
                    tabWidget.setBackground(getDrawable(R.drawable.spot2));
                }
            }
        });
        // Tab 1 starts selected, so the starting colors copy the tab1 branch; this needs both
        // title views to have been found in the loop above.
        mProgramBtnView.setTextColor(Color.parseColor("#ff8161"));
        mConsultantBtnView.setTextColor(Color.parseColor("#a9a9a9"));

        ProgramList = new ArrayList<Map<String, Object>>();
        ConsultantList = new ArrayList<Map<String, Object>>();
        mProgramListView = (PullToRefreshListView) findViewById(R.id.program_listView);
        // Pull-to-refresh is switched off, so the data is loaded only once, from onCreate.
        mProgramListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(My_Collection_Activity.this, Program_Activity.class);
                Bundle bundle = new Bundle();
                // Click positions in this list run one ahead of the data, so position 1 opens
                // programDataArr index 0; the grid handler below uses its position unchanged.
                Program_Data programData = programDataArr.get(position - 1);
                bundle.putParcelable("program", programData);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        mProgramAdapter = new programAdapter(My_Collection_Activity.this, ProgramList);


        mConsultantGridView = (PullToRefreshGridView) findViewById(R.id.consultant_gridView);
        mConsultantGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mConsultantGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Intent i = new Intent(My_Collection_Activity.this, Consultant_Activity.class);
                final Bundle bundle = new Bundle();
                // Grid positions map straight onto consultantDataArr indices.
                final Consultant_Data consultantData = consultantDataArr.get(position);
                bundle.putParcelable("consultant", consultantData);
                final String consultantId = consultantData.getConsultant_id();

                // The request runs off the main thread, because Android does not allow network
                // calls there; startActivity is then called from this worker thread once the class
                // data is in.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getConsultantClass(consultantId);
                        // Without class types the request failed, and nothing opens.
                        if (classType == null)
                            return;
                        // Both values are arrays kept as JSON text, and the consultant page
                        // receives them as the "type" and "time" extras.
                        i.putExtra("type", classType);
                        i.putExtra("time", classTime);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                }).start();
            }
        });
        mConsultantAdapter = new consultantAdapter(this, ConsultantList);

        imageLoader = new ImageLoader(this);
        // Both lists are built off the UI thread; the views stay empty until the adapters are set
        // at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getProgramData();
                getConsultantData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConsultantGridView.setAdapter(mConsultantAdapter);
                        mProgramListView.setAdapter(mProgramAdapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the saved access token and user id as a UTF-8 form and parses the reply into
     * programDataArr and consultantDataArr; any status other than 200, or a thrown I/O error,
     * leaves result null.
     */
    public void network() {
        String result = null;
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_get_collection_detail));
        List<NameValuePair> params = new ArrayList<>();
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        params.add(new BasicNameValuePair("token", share.getString("access_token", "")));
        params.add(new BasicNameValuePair("id", share.getString("user_id", "")));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();


            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The new lists are made before any early return, so getProgramData and getConsultantData
        // can always iterate them, even after a failed request.
        programDataArr = new ArrayList<>();
        consultantDataArr = new ArrayList<>();
        // no response to parse: both lists stay empty
        if (result == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The code value is compared with the string "204"; on that reply a "no data" toast is
            // shown and both lists stay empty.
            if (jsonObject.get("code").equals("204")) {
                // network() runs on a worker thread, so the toast is shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(My_Collection_Activity.this, "这里没有数据", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                return;
            } else {

                // A JSON null prints as "null", so a null program list is skipped instead of being
                // read as an array.
                if (!jsonObject.get("program_data").toString().equals("null")) {
                    JSONArray js = jsonObject.getJSONArray("program_data");
                    for (int i = 0; i < js.length(); i++) {
                        Gson gson = new Gson();
                        // Each element is taken back as JSON text and mapped onto Program_Data by
                        // Gson; consultants below are read the same way.
                        Program_Data programData = gson.fromJson(js.getString(i), new TypeToken<Program_Data>() {
                        }.getType());
                        programDataArr.add(programData);
                    }

                }
                if (!jsonObject.get("consultant_data").toString().equals("null")) {
                    JSONArray js = jsonObject.getJSONArray("consultant_data");
                    for (int i = 0; i < js.length(); i++) {
                        Gson gson = new Gson();
                        Consultant_Data consultantData = gson.fromJson(js.getString(i), new TypeToken<Consultant_Data>() {
                        }.getType());
                        consultantDataArr.add(consultantData);
                    }
                }

            }

        } catch (JSONException e) {
            // A parse error stops the reading, but entries added before it stay in the lists.
            e.printStackTrace();
        }
    }

    /**
     * Runs network() first, then makes one row per program from its name, its brief intro and an
     * image URL formed by appending photo_addr_1 to the fixed host prefix. Rows are appended
     * without clearing ProgramList first.
     */
    private void getProgramData() {
        network();
        Map<String, Object> map;
        for (int i = 0; i < programDataArr.size(); i++) {
            final Program_Data tmp = programDataArr.get(i);
            map = new HashMap<>();
            map.put("program_name", tmp.getProgram_name());
            map.put("brief_intro", tmp.getBrief_intro());
            String url = "http://www.app-host.example/".concat(tmp.getPhoto_addr_1());
            map.put("image", url);
            ProgramList.add(map);
        }
    }

    /**
     * Needs consultantDataArr already filled by network(); the list is cleared first so a rerun
     * does not duplicate rows.
     */
    private void getConsultantData() {
        ConsultantList.clear();
        Map<String, Object> map;
        for (int i = 0; i < consultantDataArr.size(); i++) {
            Consultant_Data tmp = consultantDataArr.get(i);
            map = new HashMap<>();
            map.put("name", tmp.getName());
            // University and major go on two lines, e.g. "X" and "Y" give "X\nY"; the three tag
            // strings below are joined with no separator, so "US", "CS" and "PhD" show as
            // "USCSPhD".
            map.put("university", tmp.getUniversity().concat("\n").concat(tmp.getMajor()));
            map.put("tags", tmp.getTags_country().concat(tmp.getTags_major()).concat(tmp.getTags_type()));
            String url = "http://www.app-host.example/".concat(tmp.getPhotoaddr());
            map.put("image", url);
            String rating;
            // A consultant with no rating is shown as "5.00".
            if (tmp.getRating() == null) {
                rating = "5.00";
            } else {
                rating = tmp.getRating();
            }
            map.put("rating", rating);
            ConsultantList.add(map);
        }
    }

    /**
     * Fetches the class types and times for one consultant and stores both arrays as JSON text in
     * classType and classTime; both are null when the request fails.
     */
    public void getConsultantClass(String consultant_id) {
        String result = null;
        // Only the consultant id is posted; no token is sent with this request.
        HttpPost httpPost = new HttpPost(getString(R.string.api_get_consultant_time));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("consultant_id", consultant_id));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A consultant with no free slot has no "class_time": no times are passed on for it. A
        // failed request or reply leaves no class types either, so nothing of the consultant
        // tapped before is passed on.
        classType = null;
        classTime = null;
        if (result == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getJSONArray throws if a key is missing or not an array, and the catch below then
            // leaves that field null.
            classType = jsonObject.getJSONArray("class_type").toString();
            classTime = jsonObject.getJSONArray("class_time").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
