/*
 * Shows one consultant's profile from the launching intent: photo, school, tag labels decoded from
 * flag characters, offers, work history and class types, with a bottom bar layered over the main
 * layout. The reserve, comment and message buttons pass consultant fields as extras to other
 * screens. The collect button runs collect() on a worker thread. collect() posts to the collect
 * API and, on success, flips both the like button and the shared isLiked flag on the UI thread.
 * onCreate reads isLiked from the locally stored like list first, and collect() then sends it as
 * its delete flag.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consultant_Activity extends Activity {
    private Button mTopMsgBtn;
    private Button mTopReserveBtn;
    private ImageButton mBackBtn;
    /**
     * Class types parsed from the "type" extra; filled once in onCreate and afterwards only read
     * to build the class list text.
     */
    private ArrayList<Class_Type_Data> classType;
    /**
     * Consultant whose details are shown; every handler reads it, so the "consultant" extra has to
     * be present.
     */
    private Consultant_Data consultantData;
    private ImageButton backBtn;
    /**
     * Like state held as the string "1" (liked) or "0"; sent as the isDelete query value, so a
     * liked consultant asks the server to remove the entry, and toggled on the UI thread after a
     * successful collect call.
     */
    private String isLiked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultant_detail_layout);
        // Taken from the parcelable extra; the code below dereferences it without a null check, so
        // the launching screen must supply it.
        consultantData = getIntent().getParcelableExtra("consultant");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom bar is inflated separately and added over the main layout at full size, so
        // its buttons are found through findViewById like the rest of the window.
        View v = View.inflate(this, R.layout.consultant_detail_bottom_bar, null);
        addContentView(v, layoutParams);


        // Photo addresses are stored relative to the site root and appended to it.
        String url = "http://www.consultsite.example/";
        url = url.concat(consultantData.getPhotoaddr());
        ImageLoader.getInstance().displayImage(url, ((ImageView) findViewById(R.id.consultant_detail_image)));
        ((TextView) findViewById(R.id.consultant_detail_name)).setText(consultantData.getName());
        ((TextView) findViewById(R.id.consultant_detail_university)).setText(
                consultantData.getUniversity().concat("\n").concat(consultantData.getMajor()));
        // Country, major and type flags are joined into one string of characters; position i
        // selects a label and only the character '1' turns it on, so "101" adds the labels for
        // positions 0 and 2.
        String tags = consultantData.getTags_country().concat(consultantData.getTags_major()).concat(consultantData.getTags_type());
        String tagStr = "";
        // Positions 0 to 7 map to region labels, 8 to 12 to subject labels and 13 to 16 to
        // student-level and document labels; any position past 16 has no case and is ignored.
        for (int i = 0; i < tags.length(); i++) {
            switch (i) {
                case 0:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("北美 ");
                    }
                    break;
                case 1:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("欧洲 ");
                    }
                    break;
                case 2:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("南美 ");
                    }
                    break;
                case 3:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("英国 ");
                    }
                    break;
                case 4:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("中国台湾 ");
                    }
                    break;
                case 5:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("中国香港 ");
                    }
                    break;
                case 6:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("亚洲 ");
                    }
                    break;
                case 7:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("澳新 ");
                    }
                    break;
                case 8:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("理科 ");
                    }
                    break;
                case 9:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("文科 ");
                    }
                    break;
                case 10:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("工科 ");
                    }
                    break;
                case 11:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("商科 ");
                    }
                    break;
                case 12:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("其他 ");
                    }
                    break;
                case 13:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("本科生 ");
                    }
                    break;
                case 14:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("研究生 ");
                    }
                    break;
                case 15:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("PhD ");
                    }
                    break;
                case 16:
                    if (String.valueOf(tags.charAt(i)).equals("1")) {
                        tagStr = tagStr.concat("文书 ");
                    }
                    break;
            }
        }
        // Drop the trailing space before splitting into tag names
        String[] tagNames = tagStr.isEmpty() ? new String[0] : tagStr.substring(0, tagStr.length() - 1).split(" ");
        RelativeLayout tagView = (RelativeLayout) findViewById(R.id.consultant_detail_tags);
        for (int i = 0; i < tagNames.length; i++) {
            TextView btn = new TextView(this);
            // Each tag box is 140 by 55 with a 150 step, leaving a 10 gap, so index 2 sits at left
            // margin 2*150+10 = 310.
            RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(140, 55);
            btParams.leftMargin = i * 150 + 10;
            // Indexes from 5 on move to a second row 70 down and restart the step, so index 6 gets
            // left margin (6-5)*150+10 = 160; there is no third row.
            if(i>4){
                btParams.topMargin = 70;
                btParams.leftMargin = (i - 5) * 150 + 10;
            }
            btn.setTextColor(Color.WHITE);//字体颜色
            btn.setTextSize(14);
            btn.setGravity(Gravity.CENTER);//居中
            btn.setBackgroundColor(Color.parseColor("#f9656d"));//背景颜色
            btn.setText(tagNames[i]);//显示的文字
            tagView.addView(btn, btParams);

        }

        ((TextView) findViewById(R.id.consultant_detail_offer)).setText("Offer 学术成就 \n".concat(consultantData.getGet_offer()).concat("\n").concat(consultantData.getAcademy()));
        ((TextView) findViewById(R.id.consultant_detail_work)).setText("实习／工作经历： \n".concat(consultantData.getWork_experience()));


        mBackBtn = (ImageButton) findViewById(R.id.consultant_detail_back_btn);
        mTopReserveBtn = (Button) findViewById(R.id.conultant_detail_top_reserve_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The raw class-type JSON is kept final because both reserve handlers pass it unchanged to
        // the booking screen.
        final String typeJson = getIntent().getStringExtra("type");
        classType = new ArrayList<Class_Type_Data>();
        try {
            // Each array element is read as a string and mapped by Gson to a Class_Type_Data; a
            // JSONException stops the loop and keeps whatever was parsed so far, possibly nothing.
            JSONArray js = new JSONArray(typeJson);
            for (int i = 0; i < js.length(); i++) {
                Gson gson = new Gson();
                Class_Type_Data data = gson.fromJson(js.getString(i), new TypeToken<Class_Type_Data>() {
                }.getType());
                classType.add(data);
            }
        } catch (JSONException e) {

        }
        // A null time extra is the only signal that the consultant has no upcoming classes; both
        // reserve buttons check it before opening the booking screen.
        final String timeStr = getIntent().getStringExtra("time");

        // Each type name is followed by a newline, so types "A" and "B" give "A\nB\n".
        String classStr = "";
        for (int i = 0; i < classType.size();i++){
            classStr = classStr.concat(classType.get(i).getType());
            classStr = classStr.concat("\n");
        }
        ((TextView) findViewById(R.id.consultant_detail_class)).setText(classStr);

        // Used by the top reserve button: without times it shows a centered toast, otherwise it
        // opens Reserve_Class_Activity with the photo path, raw type JSON, time, name, consultant
        // id and a "university, major, degree" line.
        View.OnClickListener reserveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeStr == null) {
                    Toast toast = Toast.makeText(Consultant_Activity.this,
                            "该顾问没有未来的课程\n我们也没有时光机", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent i = new Intent(Consultant_Activity.this, Reserve_Class_Activity.class);
                    i.putExtra("image", consultantData.getPhotoaddr());
                    i.putExtra("type", typeJson);
                    i.putExtra("time", timeStr);
                    i.putExtra("name", consultantData.getName());
                    String university = consultantData.getUniversity().concat(", ").concat(consultantData.getMajor()).concat(", ").concat(consultantData.getDegree());
                    i.putExtra("university", university);
                    i.putExtra("consultant_id", consultantData.getConsultant_id());
                    startActivity(i);
                }
            }

        };
        mTopReserveBtn.setOnClickListener(reserveListener);
        // The bottom reserve button repeats the top button's logic inline, so any change to the
        // booking extras has to be made in both places.
        findViewById(R.id.consultant_detail_bottom_reserve_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeStr == null) {
                    Toast toast = Toast.makeText(Consultant_Activity.this,
                            "该顾问没有未来的课程\n我们也没有时光机", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent i = new Intent(Consultant_Activity.this, Reserve_Class_Activity.class);
                    i.putExtra("image", consultantData.getPhotoaddr());
                    i.putExtra("type", typeJson);
                    i.putExtra("time", timeStr);
                    i.putExtra("name", consultantData.getName());
                    String university = consultantData.getUniversity().concat(", ").concat(consultantData.getMajor()).concat(", ").concat(consultantData.getDegree());
                    i.putExtra("university", university);
                    i.putExtra("consultant_id", consultantData.getConsultant_id());
                    startActivity(i);
                }

            }
        });
        // Comments are filed under type "consultant" with the consultant id; a missing rating is
        // sent as "5.00".
        findViewById(R.id.consultant_detail_bottom_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Consultant_Activity.this, Comment_Activity.class);
                i.putExtra("image", consultantData.getPhotoaddr());
                i.putExtra("name", consultantData.getName());
                i.putExtra("id", consultantData.getConsultant_id());
                i.putExtra("rating", consultantData.getRating() == null ? "5.00" : consultantData.getRating());
                i.putExtra("type", "consultant");
                startActivity(i);
            }
        });

        // Private messages are addressed by getId(), not by the consultant id used for booking and
        // comments; the top message button below does the same.
        findViewById(R.id.consultant_detail_bottom_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Consultant_Activity.this, Person_Message_Activity.class);
                i.putExtra("name", consultantData.getName());
                i.putExtra("id", consultantData.getId());
                i.putExtra("title","私信顾问");
                startActivity(i);
            }
        });

        findViewById(R.id.consultant_detail_top_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Consultant_Activity.this, Person_Message_Activity.class);
                i.putExtra("name", consultantData.getName());
                i.putExtra("id", consultantData.getId());
                i.putExtra("title","私信顾问");
                startActivity(i);
            }
        });

        // collect() does blocking HTTP, which Android does not allow on the main thread, so each
        // tap starts a new worker thread.
        findViewById(R.id.consultant_detail_bottom_collect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        collect();
                    }
                }).start();
            }
        });
        // The initial like state comes from a locally stored JSON array under "data"; an entry
        // counts only when its foreign_id equals this consultant id and its type is "consultant".
        SharedPreferences likePrefs = getSharedPreferences("likeAndCollect",MODE_PRIVATE);
        String likeData = likePrefs.getString("data","");
        // No stored data means not liked.
        if(likeData.isEmpty()){
            isLiked = "0";
        } else {
            try {
                JSONArray jsonArray = new JSONArray(likeData);
                // Reset before scanning so that an array with no matching entry leaves the
                // consultant unliked.
                isLiked = "0";
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);    //第i个元素
                    if(object.getString("foreign_id").equals(consultantData.getConsultant_id())
                            && object.getString("type").equals("consultant")){
                        isLiked = "1";
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The like button's selected state mirrors isLiked so its drawable shows the current
        // state.
        if(isLiked.equals("1")) {
            findViewById(R.id.consultant_detail_bottom_like).setSelected(true);
        } else {
            findViewById(R.id.consultant_detail_bottom_like).setSelected(false);
        }
    }
    /**
     * Runs on a worker thread: posts the user's id, token and this consultant's id to the collect
     * endpoint, then reports the outcome on the UI thread. isLiked is read here as the isDelete
     * flag and written only inside the success callback, so the next call sends the opposite flag.
     */
    public void collect(){
        String url = getString(R.string.api_post_collect).concat("?isDelete=").concat(isLiked);
        final HttpPost httpPost = new HttpPost(url);
        // User id and access token come from the "user" preferences; a missing value is sent as an
        // empty string, and the user id fills both userId and id.
        SharedPreferences share =getSharedPreferences("user",MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId",share.getString("user_id","")));
        params.add(new BasicNameValuePair("type","consultant"));
        params.add(new BasicNameValuePair("foreign_id",consultantData.getConsultant_id()));
        params.add(new BasicNameValuePair("token", share.getString("access_token","")));
        params.add(new BasicNameValuePair("id", share.getString("user_id","")));
        try {
            // Form fields are URL-encoded as UTF-8 so non-ASCII values are carried intact.
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = HttpInstrumentation.execute(client, httpPost);
            int code = httpResponse.getStatusLine().getStatusCode();
            // Only HTTP 200 reads the body; its JSON "code" field then picks the outcome, and a
            // body without "code" throws JSONException and ends at the generic toast after the
            // catches.
            if(code==200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // Code "204" means the collect action failed.
                if(jsonObject.getString("code").equals("204")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Consultant_Activity.this,
                                    "收藏失败，请检查网络", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if (jsonObject.getString("code").equals("205")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Consultant_Activity.this,
                                    "请检查网络环境", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else {
                    // Any other code counts as success: the button takes the new state first, then
                    // isLiked flips, e.g. "0" selects the button and becomes "1".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Button likeBtn = (Button) findViewById(R.id.consultant_detail_bottom_like);
                            likeBtn.setSelected(!isLiked.equals("1"));
                            if(isLiked.equals("0")){
                                isLiked = "1";
                            }else{
                                isLiked="0";
                            }
                        }
                    });

                }
            } else {
                // A non-200 status shows the network error toast without reading the body.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Consultant_Activity.this,
                                "网络错误，请检查网络", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            // Returning here means the fallback toast below runs only after a caught exception.
            return;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One message covers protocol, I/O and JSON failures.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Consultant_Activity.this,
                        "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
