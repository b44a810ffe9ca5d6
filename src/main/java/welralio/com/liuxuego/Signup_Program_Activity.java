/*
 * Collects a user's registration details for a program, checks them, and posts them as a form to
 * the signup endpoint. onCreate pre-fills the form from the "user" SharedPreferences and reads the
 * fee, id and type extras from the launching Intent. The confirm button copies the fields into
 * instance strings and checks them in a fixed order. When every check passes it shows a progress
 * dialog and starts a worker thread that runs network(). network() sends the stored strings,
 * cancels the dialog and reports the result through toasts posted to the UI thread, finishing the
 * activity when the server's code is neither 204 nor 205.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * 此Activity控制报名线路页面
 */
public class Signup_Program_Activity extends Activity {
    //各种各样的字符串，存储用户各项信息
    private String userId;
    /**
     * Set from the launching Intent's "type" extra in onCreate and sent unchanged as the type form
     * field.
     */
    private String typeStr;
    /**
     * From the "id" extra and posted as foreign_id, while the user's own id goes out as both
     * userId and id.
     */
    private String idStr;
    /**
     * nameStr through emailStr are overwritten from the form on every confirm click, before the
     * checks run, and network() then reads them on the worker thread.
     */
    private String nameStr;
    private String uniStr;
    private String gradeStr;
    private String phoneStr;
    private String emailStr;
    /**
     * Read from preferences in onCreate, as an empty string when none is stored, and sent as the
     * token field.
     */
    private String tokenStr;
    /**
     * From the "fee" extra and sent as fee_type.
     */
    private String feeType;
    private String majorStr;

    /**
     * Created anew on each confirm that passes the checks; network() cancels it from the worker
     * thread on both the response path and the exception path.
     */
    private ProgressDialog dialog;

    //拉起布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_program_layout);

        // getStringExtra yields null for a missing extra, and that null is the value network()
        // later puts in the form.
        feeType=getIntent().getStringExtra("fee");
        idStr=getIntent().getStringExtra("id");
        typeStr=getIntent().getStringExtra("type");

        //返回按钮
        findViewById(R.id.signup_program_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each field is pre-filled from the "user" preferences; a missing key leaves the field
        // empty, and the checks on confirm then reject it.
        final SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);

        tokenStr = share.getString("access_token", "");
        userId = share.getString("user_id", "");
        ((EditText)findViewById(R.id.signup_program_name_ev)).setText(share.getString("user_name", ""));
        ((EditText)findViewById(R.id.signup_program_uni_ev)).setText( share.getString("user_university", ""));
        ((EditText)findViewById(R.id.signup_program_major_ev)).setText( share.getString("user_major", ""));
        ((EditText)findViewById(R.id.signup_program_grade_ev)).setText( share.getString("user_grade", ""));
        ((EditText)findViewById(R.id.signup_program_phone_ev)).setText(share.getString("user_phone", ""));
        ((TextView)findViewById(R.id.signup_program_email_ev)).setText(share.getString("user_email", ""));

        // The email is shown in a TextView, not an EditText, and tapping it only shows a toast
        // saying the signup email cannot be changed; its text always comes from preferences.
        findViewById(R.id.signup_program_email_ev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(Signup_Program_Activity.this, "您不可以修改报名邮箱", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });

        //确认按钮，进行网络访问
        findViewById(R.id.signup_program_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read again on every click, so a correction made after a failed
                // check is picked up.
                nameStr = ((EditText) findViewById(R.id.signup_program_name_ev)).getText().toString();
                uniStr = ((EditText) findViewById(R.id.signup_program_uni_ev)).getText().toString();
                majorStr=((EditText) findViewById(R.id.signup_program_major_ev)).getText().toString();
                gradeStr=((EditText) findViewById(R.id.signup_program_grade_ev)).getText().toString();
                phoneStr = ((EditText) findViewById(R.id.signup_program_phone_ev)).getText().toString();
                emailStr = ((TextView) findViewById(R.id.signup_program_email_ev)).getText().toString();

                // The checks run in order and stop at the first failure with a centered toast:
                // empty name, school, major or grade, then the phone pattern, then the email
                // pattern. For example, a filled form with phone 14012345678 stops at the phone
                // check and sends nothing.
                if (nameStr.length() == 0) {
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的名字不太对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (uniStr.length() == 0) {
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的学校不太对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(majorStr.length()==0){
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的专业不太对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(gradeStr.length()==0){
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的年级不太对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (!isMobileNO(phoneStr)) {
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的手机号码不对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(!isEmail(emailStr)){
                    Toast toast = Toast.makeText(Signup_Program_Activity.this, "你的邮箱好像不对", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // The dialog is shown on the UI thread before the worker starts. network()
                    // cancels it once a response has arrived or the request has failed.
                    dialog = new ProgressDialog(Signup_Program_Activity.this);
                    dialog.setMessage("连接中");
                    dialog.show();

                    // The request runs off the UI thread because Android rejects blocking network
                    // calls on the main thread; every field it reads was set above before start()
                    // is called.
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
     * 发起HTTP请求，提交报名数据
     */
    private void network(){
        //新建HTTP访问
        HttpPost httpPost=new HttpPost(getString(R.string.api_post_signup_program));
        //键值对，服务器端用以接收参数信息
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        // The keys are the wire names of the form, shcool included, and renaming any of them
        // changes the request the server receives; userId is sent under both userId and id.
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("type",typeStr));
        params.add(new BasicNameValuePair("foreign_id",idStr));
        params.add(new BasicNameValuePair("name",nameStr));
        params.add(new BasicNameValuePair("shcool",uniStr));
        params.add(new BasicNameValuePair("major",majorStr));
        params.add(new BasicNameValuePair("grade",gradeStr));
        params.add(new BasicNameValuePair("phone",phoneStr));
        params.add(new BasicNameValuePair("email",emailStr));
        params.add(new BasicNameValuePair("fee_type",feeType));
        params.add(new BasicNameValuePair("token",tokenStr));
        params.add(new BasicNameValuePair("id",userId));


        try {
            HttpResponse httpResponse;
            //提交数据参数
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            //新建HttpClient
            DefaultHttpClient  httpClient=new DefaultHttpClient();
            //网络访问，取回服务器数据
            httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            // The dialog is dismissed as soon as any response arrives, before the status or body
            // is examined.
            dialog.cancel();
            //如果服务器有正确响应则解析
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //解析
                String result = EntityUtils.toString(httpResponse.getEntity());
                // A body that is not JSON, or that has no code key, throws JSONException and falls
                // through to the shared error path below.
                JSONObject jsonObject = new JSONObject(result);
                // Codes 204 and 205 give the same failure toast, and the activity stays open so
                // the user can edit and try again.
                if (jsonObject.getString("code").equals("204")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Signup_Program_Activity.this, "报名失败，请检查填写信息", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if(jsonObject.getString("code").equals("205")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Signup_Program_Activity.this, "报名失败，请检查填写信息", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }else {
                    // With HTTP 200, any other code counts as success: the toast is posted and
                    // finish() is called from the worker thread right after.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Signup_Program_Activity.this, "报名成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    finish();
                }
            } else {
                // A status other than 200 gets the same network error toast as a failed request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Signup_Program_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            // Returning here skips the shared error path, which runs only after one of the three
            // exceptions has been caught.
            return;
            //异常捕捉
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cancelled here as well, because an exception thrown during the request leaves the dialog
        // still showing.
        dialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Signup_Program_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * 电话号码合法规则
     */
    public static boolean isMobileNO(String mobiles) {
        // The whole string must be 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18
        // plus 0 or 5 to 9, followed by eight digits. For example, 13812345678 and 15912345678
        // match, while 15412345678, 17012345678 and the empty string do not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }

    /**
     * 邮箱合法规则
     */
    public static boolean isEmail(String email){
        boolean b = true;
        // Null and empty input return false before any matching is done.
        if(email == null || "".equals(email)){
            return false;
        }else {
            Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            Matcher matcher = pattern.matcher(email);
            b =  matcher.matches();
        }
        return b;
    }
}
