/*
 * Displays one study-abroad program passed in as a Parcelable Program_Data and lets the user
 * comment on it, sign up for it or toggle its like/collect state. onCreate reads the program from
 * the intent, fills two tabbed panels, loads the photo and a schedule page, and wires the bottom
 * bar to Comment_Activity, Signup_Program_Activity and collect(). The string field isLiked is
 * shared between onCreate, the worker thread running collect() and its UI-thread callbacks.
 * onCreate seeds it from locally saved JSON, collect() sends it to the server, and a successful
 * response flips it.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class Program_Activity extends Activity {

    /**
     * Unparcelled from the "program" extra; every view text, URL and request parameter below is
     * read from it.
     */
    private Program_Data mProgramData;
    private Button mProgramInfoBtn;
    private LinearLayout mProgramInfoLayout;
    private Button mStudentNoticeBtn;
    private LinearLayout mStudentNoticeLayout;
    private ImageButton mBackBtn;
    /**
     * Holds "1" when this program is liked/collected and "0" otherwise; collect() sends it as the
     * isDelete query value and flips it after a successful response.
     */
    private String isLiked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_detail_layout);

        // The caller must put a Program_Data under the key "program"; the code below dereferences
        // it without a null check.
        mProgramData = getIntent().getParcelableExtra("program");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The bottom bar is a separate layout added on top of the main content with MATCH_PARENT
        // params, so its buttons are found by the same findViewById calls as the main layout.
        View v = View.inflate(this, R.layout.program_detail_botton_bar, null);
        addContentView(v, lp);

        mProgramInfoBtn = (Button) findViewById(R.id.program_detail_program_info_btn);
        mStudentNoticeBtn = (Button) findViewById(R.id.program_detail_student_notice_btn);
        mProgramInfoLayout = (LinearLayout) findViewById(R.id.program_detail_program_info_view);
        mStudentNoticeLayout = (LinearLayout) findViewById(R.id.program_detail_student_notice_view);

        // The screen opens on the program-info tab, so the notice panel starts hidden and the info
        // button starts selected.
        mStudentNoticeLayout.setVisibility(View.GONE);

        mProgramInfoBtn.setSelected(true);
        // The two tab buttons are mutually exclusive: each click selects its own button, shows its
        // panel and hides the other.
        mProgramInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgramInfoBtn.setSelected(true);
                mStudentNoticeBtn.setSelected(false);
                mProgramInfoLayout.setVisibility(View.VISIBLE);
                mStudentNoticeLayout.setVisibility(View.GONE);
            }
        });
        mStudentNoticeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgramInfoBtn.setSelected(false);
                mStudentNoticeBtn.setSelected(true);
                mProgramInfoLayout.setVisibility(View.GONE);
                mStudentNoticeLayout.setVisibility(View.VISIBLE);
            }
        });

        String url = "http://www.study-abroad.example/";
        url = url.concat(mProgramData.getPhoto_addr_1());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.program_detail_image));
        ((TextView) findViewById(R.id.program_detail_top_rating)).setText(mProgramData.getRating().substring(0, Math.min(3, mProgramData.getRating().length())));
        ((TextView) findViewById(R.id.program_detail_top_title)).setText(mProgramData.getProgram_name());

        ((TextView) findViewById(R.id.program_detail_program_brief)).setText(mProgramData.getBackground());
        ((TextView) findViewById(R.id.program_detail_program_full)).setText(mProgramData.getDetailed_intro());
        ((WebView) findViewById(R.id.program_detail_program_schedule)).loadUrl("http://www.study-abroad.example/schedule/".concat(mProgramData.getId()).concat(".html"));

        ((WebView) findViewById(R.id.program_detail_program_schedule)).setVerticalScrollBarEnabled(true);
        // Keep the outer ScrollView from stealing touches while the schedule web view is scrolled
        findViewById(R.id.program_detail_program_schedule).setOnTouchListener(new View.OnTouchListener() {
            // While a finger is down or moving on the web view, the enclosing ScrollView is told
            // not to intercept, and on ACTION_UP interception is allowed again; returning false
            // lets the web view still handle the event itself.
            public boolean onTouch(View v, MotionEvent event) {

                // The ScrollView is looked up on every touch event rather than cached.
                ScrollView scrollView = (ScrollView) findViewById(R.id.program_detail_program_info_scrollview);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        ((TextView) findViewById(R.id.program_detail_program_price)).setText(mProgramData.getMax_price());
        ((TextView) findViewById(R.id.program_detail_program_price_include)).setText(mProgramData.getPrice_include());
        ((TextView) findViewById(R.id.program_detail_program_price_exclude)).setText(mProgramData.getPrice_exclude());
        ((TextView) findViewById(R.id.program_detail_program_transpo_info)).setText(mProgramData.getTransport_info());
        ((TextView) findViewById(R.id.program_detail_program_accomadation)).setText(mProgramData.getAccomdation_info());

        ((TextView) findViewById(R.id.program_detail_program_contact)).setText(mProgramData.getContact());

        ((TextView) findViewById(R.id.program_detail_benefit)).setText(mProgramData.getBenefit());
        ((TextView) findViewById(R.id.program_detail_reguirement)).setText(mProgramData.getRequirement());
        ((TextView) findViewById(R.id.program_detail_signup)).setText(mProgramData.getSignup_way());
        ((TextView) findViewById(R.id.program_detail_notice)).setText(mProgramData.getNotice());

        // Finishing the activity returns to whatever screen launched it.
        mBackBtn = (ImageButton) findViewById(R.id.program_detail_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.program_detail_bottom_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comment_Activity gets the photo path, name, id and full rating string, with the
                // fixed type "international_program" used throughout this class.
                Intent i = new Intent(Program_Activity.this, Comment_Activity.class);
                i.putExtra("image", mProgramData.getPhoto_addr_1());
                i.putExtra("name", mProgramData.getProgram_name());
                i.putExtra("id", mProgramData.getId());
                i.putExtra("rating", mProgramData.getRating());
                i.putExtra("type", "international_program");
                startActivity(i);
            }
        });
        //点击报名
        findViewById(R.id.program_detail_bottom_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-up screen gets the program id, its fee type and the same fixed type
                // string.
                Intent i = new Intent(Program_Activity.this, Signup_Program_Activity.class);
                i.putExtra("id", mProgramData.getId());
                i.putExtra("fee", mProgramData.getFee_type());
                i.putExtra("type", "international_program");
                startActivity(i);
            }
        });

        //点击收藏
        findViewById(R.id.program_detail_bottom_collect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collect() does blocking HTTP I/O, which Android refuses on the main thread, so
                // each tap starts a new background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        collect();
                    }
                }).start();
            }
        });

        // The saved "data" entry is a JSON array of objects; the program counts as liked when any
        // entry has a foreign_id equal to this program's id and type "international_program". A
        // missing entry yields the default "", which means not liked.
        SharedPreferences mPref = getSharedPreferences("likeAndCollect", MODE_PRIVATE);
        String jstring = mPref.getString("data", "");
        if (jstring.isEmpty()) {
            isLiked = "0";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(jstring);
                // Reset before scanning so an array with no matching entry leaves the program
                // marked as not liked.
                isLiked = "0";
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.getString("foreign_id").equals(mProgramData.getId())
                            && object.getString("type").equals("international_program")) {
                        isLiked = "1";
                        break;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged.
                e.printStackTrace();
            }
        }

        // The like icon's selected state mirrors isLiked.
        if (isLiked.equals("1")) {
            findViewById(R.id.program_detail_bottom_like).setSelected(true);
        } else {
            findViewById(R.id.program_detail_bottom_like).setSelected(false);
        }
    }

    /**
     * Runs on a worker thread and touches views only through runOnUiThread. The current isLiked
     * value goes in the isDelete query parameter, so a liked program ("1") asks for removal and an
     * unliked one ("0") asks for addition.
     */
    public void collect() {
        String url = getString(R.string.api_post_collect).concat("?isDelete=").concat(isLiked);
        HttpPost httpPost = new HttpPost(url);

        // User id and access token come from the "user" preferences; absent keys are sent as empty
        // strings.
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", share.getString("user_id", "")));
        params.add(new BasicNameValuePair("type", "international_program"));
        params.add(new BasicNameValuePair("foreign_id", mProgramData.getId()));
        params.add(new BasicNameValuePair("token", share.getString("access_token", "")));
        // The user id is sent a second time, under the name "id".
        params.add(new BasicNameValuePair("id",
                share.getString("user_id", "")));
        try {
            // Form fields are URL-encoded as UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Only HTTP 200 bodies are parsed; any other status shows the network-error toast and
            // returns.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());

                JSONObject jsonObject = new JSONObject(result);
                // The body's "code" field picks the outcome: "204" shows a collect-failed toast,
                // "205" asks the user to check the network, and any other code counts as success.
                // A body without "code" throws JSONException and ends at the generic toast below.
                if (jsonObject.getString("code").equals("204")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Program_Activity.this, "收藏失败，请检查网络", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                } else if (jsonObject.getString("code").equals("205")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Program_Activity.this, "请检查网络环境", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On success the icon is set to the opposite of the old state before
                            // isLiked is flipped, both on the UI thread. For example, "0" selects
                            // the icon and becomes "1", so the next tap sends isDelete=1.
                            Program_Activity.this.findViewById(R.id.program_detail_bottom_like).setSelected(!isLiked.equals("1"));

                            if (isLiked.equals("0")) {
                                isLiked = "1";
                            } else {
                                isLiked = "0";
                            }

                        }
                    });
                    return;
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Program_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        // Reached only after one of the caught exceptions, because every other path above returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Program_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Empty handler with the public View-argument signature that a layout onClick attribute
     * requires.
     */
    public void OnProgramClick(View v) {

    }
}
