/*
 * Decides where the app goes after launch: a four-image introduction on the first launch,
 * otherwise a launch image followed by either Default or MainPage_Activity. onCreate reads user_id
 * and access_token from the "user" preferences and the "first" flag from "first_open". On the
 * first launch it writes that flag, so the introduction appears only once. With a stored user id
 * the work runs on a background thread, and on later launches confirmStatus posts the id and
 * token, sets canLogin from the reply and calls next(). Without a user id, canLogin is false and
 * the app moves on after a one-second pause.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 此Activity控制闪屏页面，第一次打开自动网络访问检查是否已登录
 */
public class Splash_Activity extends Activity {

    /**
     * A full-screen image whose background is switched between the intro drawables and the launch
     * drawable.
     */
    private ImageView imageView;

    /**
     * Step counter for the introduction, reset to 0 before it starts. Values 0, 1 and 2 switch to
     * intro_2, intro_3 and intro_4 and increment it. At 3 it stops growing, so every further event
     * starts the next activity again.
     */
    private int times;
    /**
     * Chooses the next activity: false leads to Default and true to MainPage_Activity. Only
     * confirmStatus sets it true, after an HTTP 200 reply whose code is not 204; otherwise it
     * keeps its default of false.
     */
    private boolean canLogin;
    private String userId;
    private String tokenStr;

    /**
     * 拉起布局
     * 取出储存的用户数据
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        imageView=(ImageView)findViewById(R.id.splash_image);

        // An empty user_id means no user is stored, which selects the else branch below.
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        userId = share.getString("user_id", "");
        tokenStr=share.getString("access_token","");

        //如果用户已登录
        if(userId.length()>0){
            //判断其是否在服务器上有数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    times=0;
                    //first_open是SharedPreferences的名字，需要首次打开判断一次
                    SharedPreferences preferences=getSharedPreferences("first_open",MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    // An empty "first" value means the flag was never written. Committing "1"
                    // before the introduction is shown keeps it from appearing on any later
                    // launch.
                    if(preferences.getString("first", "").isEmpty()){
                        editor.putString("first","1");
                        editor.commit();
                        // View changes must happen on the UI thread, so the worker posts the
                        // introduction setup there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setBackgroundResource(R.drawable.intro_1);
                                // Each touch event the listener receives advances the introduction
                                // by one image; returning false leaves the event unconsumed.
                                imageView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if(times==0){
                                            imageView.setBackgroundResource(R.drawable.intro_2);
                                            times++;
                                        }else if(times==1){
                                            imageView.setBackgroundResource(R.drawable.intro_3);
                                            times++;
                                        }else if(times==2){
                                            imageView.setBackgroundResource(R.drawable.intro_4);
                                            times++;
                                        }else if(times==3){
                                            // confirmStatus does not run on this path, so canLogin
                                            // is still false here and this step opens Default.
                                            if (!canLogin) {
                                                Intent i = new Intent(Splash_Activity.this, Default.class);
                                                startActivity(i);
                                            } else {
                                                Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                                                startActivity(i);
                                            }
                                        }
                                        return false;
                                    }
                                });
                                // The drag listener repeats the touch logic, so a drag event
                                // advances the introduction the same way.
                                imageView.setOnDragListener(new View.OnDragListener() {
                                    @Override
                                    public boolean onDrag(View v, DragEvent event) {
                                        if(times==0){
                                            imageView.setBackgroundResource(R.drawable.intro_2);
                                            times++;
                                        }else if(times==1){
                                            imageView.setBackgroundResource(R.drawable.intro_3);
                                            times++;
                                        }else if(times==2){
                                            imageView.setBackgroundResource(R.drawable.intro_4);
                                            times++;
                                        }else if(times==3){
                                            if (!canLogin) {
                                                Intent i = new Intent(Splash_Activity.this, Default.class);
                                                startActivity(i);
                                            } else {
                                                Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                                                startActivity(i);
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        });
                    }else{
                        // On later launches the launch image is posted to the UI thread, while
                        // confirmStatus runs its blocking request on this same worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setBackgroundResource(R.drawable.launch_screen);
                            }
                        });
                        confirmStatus();
                    }
                }
            }).start();

        //如果用户还没有数据
        }else{
            // No user is stored, so the server check is skipped and every path from this branch
            // leads to Default.
            canLogin=false;
            //检查是否是第一次打开
            imageView=(ImageView)findViewById(R.id.splash_image);
            times=0;
            SharedPreferences preferences=getSharedPreferences("first_open",MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            // The same first-launch check as above, done directly on the UI thread because no
            // request is needed here.
            if(preferences.getString("first", "").isEmpty()){
                editor.putString("first","1");
                editor.commit();
                imageView.setBackgroundResource(R.drawable.intro_1);
                //触屏切换引导页
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(times==0){
                            imageView.setBackgroundResource(R.drawable.intro_2);
                            times++;
                        }else if(times==1){
                            imageView.setBackgroundResource(R.drawable.intro_3);
                            times++;
                        }else if(times==2){
                            imageView.setBackgroundResource(R.drawable.intro_4);
                            times++;
                        }else if(times==3){
                            if (!canLogin) {
                                Intent i = new Intent(Splash_Activity.this, Default.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                                startActivity(i);
                            }
                        }
                        return false;
                    }
                });
                //拖动切换引导页
                imageView.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        if(times==0){
                            imageView.setBackgroundResource(R.drawable.intro_2);
                            times++;
                        }else if(times==1){
                            imageView.setBackgroundResource(R.drawable.intro_3);
                            times++;
                        }else if(times==2){
                            imageView.setBackgroundResource(R.drawable.intro_4);
                            times++;
                        }else if(times==3){
                            if (!canLogin) {
                                Intent i = new Intent(Splash_Activity.this, Default.class);
                                startActivity(i);
                                // This drag path to Default is the only place in the class that
                                // applies the show animation to the transition.
                                overridePendingTransition(R.anim.show, R.anim.show);
                            } else {
                                Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                                startActivity(i);
                            }
                        }
                        return false;
                    }
                });
            }else{

                imageView.setBackgroundResource(R.drawable.launch_screen);
                // On a later launch with no user, the worker waits one second on the launch image
                // and then starts the next activity. If the wait is interrupted, no activity is
                // started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            // startActivity is called from this worker thread here, whereas next()
                            // posts it to the UI thread.
                            if (!canLogin) {
                                Intent i = new Intent(Splash_Activity.this, Default.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                                startActivity(i);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 拉起模块处理方法
     */
    public void next(){
        // Posts the start of the chosen activity to the UI thread and reads canLogin when the
        // posted task runs; the splash activity is not finished here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canLogin) {
                    Intent i = new Intent(Splash_Activity.this, Default.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(Splash_Activity.this, MainPage_Activity.class);
                    startActivity(i);
                }
            }
        });
    }


    /**
     * 确认用户状态
     * 服务器返回code为204表示不能登录
     */
    public void confirmStatus(){
        //创建HttpPost对象
        HttpPost httpPost=new HttpPost(getString(R.string.api_post_confirm));
        //键值对，服务器端用以接收参数信息
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        // Sent as the id and token form fields. confirmStatus is only reached when userId is
        // non-empty, but the token can still be empty if none was stored.
        params.add(new BasicNameValuePair("id", userId));
        params.add(new BasicNameValuePair("token",tokenStr));

        try {
            //提交数据参数
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            //新建HttpClient
            DefaultHttpClient httpClient=new DefaultHttpClient();
            HttpResponse httpResponse;

            //网络访问，取回服务器数据
            httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

            //如果服务器有正确响应则解析
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // Only code 204 denies login; any other code, such as 200 or 205, sets canLogin
                // true and opens MainPage_Activity. A missing code key throws JSONException, which
                // the catch below handles.
                if(jsonObject.getString("code").equals("204")){
                    canLogin=false;
                    next();
                }else{
                    canLogin=true;
                    next();
                }

            }
            else {
                // A non-200 status shows a network error toast, clears canLogin on the UI thread
                // and goes on to Default.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast=Toast.makeText(Splash_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        canLogin=false;
                        next();
                    }
                });
            }
            //异常捕捉
        } catch (ClientProtocolException e) {
            // Any request or parsing exception leaves canLogin false and goes on to Default.
            e.printStackTrace();
            canLogin=false;
            next();
        } catch (IOException e) {
            e.printStackTrace();
            canLogin=false;
            next();
        } catch (JSONException e) {
            e.printStackTrace();
            canLogin=false;
            next();
        }
    }
}
