/*
 * Lets the signed-in user edit the profile cached in the "user" preferences and change the
 * password, sending each to its own form-POST endpoint. onCreate fills the text views from those
 * preferences and wires the buttons. The confirm button runs network on a new thread, and the
 * password dialog stores its entries in passStr and newPassStr before it starts changePass on
 * another thread. Both request methods read the access token and user id from the same
 * preferences, work off the UI thread, and use runOnUiThread for every toast and for finish. A
 * server code of "205" in network, or a successful password change, ends in a call to
 * SysApplication.getInstance().exit().
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Change_Personal_Info extends Activity {
    /**
     * Current password typed in the dialog, read by changePass; it is set whenever the positive
     * button is pressed, even if the checks that follow refuse the new password.
     */
    private  String passStr;
    /**
     * New password, set only after both the length check and the match check pass, and before the
     * changePass thread starts.
     */
    private String newPassStr;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_personal__info_layout);
        ImageButton change_person_info_back_btn = (ImageButton)findViewById(R.id.change_person_info_back_btn);
        change_person_info_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each profile field comes from the private "user" preferences, and a missing key shows as
        // empty text; network later reads these same views back as the values to post and save.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        ((TextView)findViewById(R.id.change_person_info_nickname)).setText(sharedPreferences.getString("user_name",""));
        ((TextView)findViewById(R.id.change_person_info_gender)).setText(sharedPreferences.getString("user_gender",""));
        ((TextView)findViewById(R.id.change_person_info_qq)).setText(sharedPreferences.getString("user_qq",""));
        ((TextView)findViewById(R.id.change_person_info_telephone)).setText(sharedPreferences.getString("user_phone",""));
        ((TextView)findViewById(R.id.change_person_info_university)).setText(sharedPreferences.getString("user_university",""));
        ((TextView)findViewById(R.id.change_person_info_major)).setText(sharedPreferences.getString("user_major",""));
        ((TextView)findViewById(R.id.change_person_info_degree)).setText(sharedPreferences.getString("user_degree",""));
        Button change_person_info_confirm = (Button)findViewById(R.id.change_person_info_confirm);
        change_person_info_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // network does a network request, so it runs on a new thread rather than on the UI
                // thread; it reads the text views from that thread.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                network();

                            }
                        }
                ).start();
            }
        });
        Switch change_person_info_switcher = (Switch)findViewById(R.id.change_person_info_switcher);
        change_person_info_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch only toggles the gender text and its checked state is never read; any
                // value other than "male", such as an empty stored gender, becomes "male" on the
                // first click.
                if(((TextView)findViewById(R.id.change_person_info_gender)).getText().toString().equals("male")){
                    ((TextView)findViewById(R.id.change_person_info_gender)).setText("female");
                }
                else{
                    ((TextView)findViewById(R.id.change_person_info_gender)).setText("male");
                }
            }
        });
        Button change_person_info_password = (Button)findViewById(R.id.change_person_info_password);
        change_person_info_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three password fields are stacked vertically in the dialog: current, new and
                // confirmation.
                LinearLayout layout = new LinearLayout(Change_Personal_Info.this);
                layout.setOrientation(LinearLayout.VERTICAL);

                final EditText passInput = new EditText(Change_Personal_Info.this);
                passInput.setHint("请输入现在的密码");
                // The password variation masks the typed characters.
                passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final EditText newPassInput = new EditText(Change_Personal_Info.this);
                newPassInput.setHint("请新的密码");
                newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final EditText confirmPassInput= new EditText(Change_Personal_Info.this);
                confirmPassInput.setHint("请确认新的密码");
                confirmPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                layout.addView(passInput);
                layout.addView(newPassInput);
                layout.addView(confirmPassInput);
                AlertDialog.Builder builder = new AlertDialog.Builder(Change_Personal_Info.this);
                // A null listener on the negative button means cancel just closes the dialog.
                builder.setTitle("修改密码").setView(layout).setNegativeButton("取消", null);
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        passStr = passInput.getText().toString();
                        // A new password under 6 characters is refused first, then entries that
                        // differ; only matching entries of 6 or more go on to changePass.
                        if (newPassInput.getText().toString().length()<6){
                            // Pressing the positive button closes the dialog whatever the checks
                            // find, so after this toast the user must open the dialog again.
                            Toast toast = Toast.makeText(Change_Personal_Info.this, "密码需要大雨6位", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else if(!newPassInput.getText().toString().equals(confirmPassInput.getText().toString())){
                            Toast toast = Toast.makeText(Change_Personal_Info.this, "两次输入密码不一样", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else{
                           // Storing the field before start() lets the new thread read it in
                           // changePass.
                           newPassStr = newPassInput.getText().toString();
                           new Thread(new Runnable() {
                               @Override
                               public void run() {
                                   changePass();
                               }
                           }).start();
                        }
                    }
                });
                builder.show();
            }
        });
    }
    /**
     * Collects every profile field from the views plus the stored token and id, writes the same
     * fields back into preferences, and only then posts them. The local save therefore stays even
     * when the request fails or the server refuses the change. The outcome is reported by toast on
     * the UI thread.
     */
    public void network(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_update_personal_info));
        SharedPreferences share = getSharedPreferences("user", Activity.MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", ((TextView)findViewById(R.id.change_person_info_nickname)).getText().toString()));
        params.add(new BasicNameValuePair("qq", ((TextView)findViewById(R.id.change_person_info_qq)).getText().toString()));
        params.add(new BasicNameValuePair("phone", ((TextView)findViewById(R.id.change_person_info_telephone)).getText().toString()));
        params.add(new BasicNameValuePair("university", ((TextView)findViewById(R.id.change_person_info_university)).getText().toString()));
        params.add(new BasicNameValuePair("major", ((TextView)findViewById(R.id.change_person_info_major)).getText().toString()));
        params.add(new BasicNameValuePair("degree", ((TextView)findViewById(R.id.change_person_info_degree)).getText().toString()));
        params.add(new BasicNameValuePair("gender", ((TextView)findViewById(R.id.change_person_info_gender)).getText().toString()));
        // A missing token or id is sent as an empty string.
        params.add(new BasicNameValuePair("token", share.getString("access_token","")));
        params.add(new BasicNameValuePair("id", share.getString("user_id","")));

        // This is the same "user" preferences file as share, fetched again for writing.
        SharedPreferences mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("user_name", ((TextView)findViewById(R.id.change_person_info_nickname)).getText().toString());
        editor.putString("user_gender",((TextView)findViewById(R.id.change_person_info_gender)).getText().toString());
        editor.putString("user_phone", ((TextView)findViewById(R.id.change_person_info_telephone)).getText().toString());
        editor.putString("user_qq", ((TextView)findViewById(R.id.change_person_info_qq)).getText().toString());
        editor.putString("user_university", ((TextView)findViewById(R.id.change_person_info_university)).getText().toString());
        editor.putString("user_major", ((TextView)findViewById(R.id.change_person_info_major)).getText().toString());
        editor.putString("user_degree", ((TextView)findViewById(R.id.change_person_info_degree)).getText().toString());
        // commit writes synchronously, and here that happens on the worker thread.
        editor.commit();

        try {
            // The form body is URL-encoded as UTF-8, so non-ASCII text in the fields is kept.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            // Only HTTP 200 reaches JSON parsing; any other status shows the network-error toast
            // and returns.
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when "code" is missing, which lands in the catch
                // below and ends as the network-error toast.
                String responseCode = jsonObject.getString("code");
                // Code "205" shows a warning that the account is logged in elsewhere and calls
                // exit; the return stops any further handling.
                if(responseCode.equals("205")){
                    Change_Personal_Info.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast toast = Toast.makeText(Change_Personal_Info.this, "您已在别处登录，请检查账号安全", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            SysApplication.getInstance().exit();
                        }
                    });

                    return;
                }
                // Only "200" counts as success; any other code means the server refused the change.
                if(!responseCode.equals("200")){
                    Change_Personal_Info.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Change_Personal_Info.this, "修改个人资料失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                // This runnable already runs on the UI thread, so the nested runOnUiThread runs
                // its toast at once, before finish closes the screen.
                Change_Personal_Info.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Change_Personal_Info.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(Change_Personal_Info.this, "修改个人资料成功！请稍后重新登录", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        finish();
                    }
                });
                return;
            }
            else{
                Change_Personal_Info.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Change_Personal_Info.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        //网络错误
        Change_Personal_Info.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Change_Personal_Info.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Posts the old and new passwords with the stored token and id. passStr and newPassStr must
     * already be set by the dialog. On success it clears the "user" preferences and calls exit; on
     * any failure it only shows a toast.
     */
    public void changePass(){
        HttpPost httpPost = new HttpPost(getString(R.string.api_post_change_password));
        SharedPreferences share = getSharedPreferences("user", Activity.MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("password", passStr));
        params.add(new BasicNameValuePair("new_password", newPassStr));
        params.add(new BasicNameValuePair("token", share.getString("access_token","")));
        params.add(new BasicNameValuePair("id", share.getString("user_id","")));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                String responseCode = jsonObject.getString("code");
                // This method has no separate "205" branch, so that code also shows the
                // password-failure toast.
                if(!responseCode.equals("200")){
                    Change_Personal_Info.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(Change_Personal_Info.this, "修改密码失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                Change_Personal_Info.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The nested call runs immediately because it is already on the UI thread,
                        // so the preferences are cleared and exit is called before finish below.
                        Change_Personal_Info.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(Change_Personal_Info.this, "修改密码成功！请重新登录", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                SharedPreferences settings = getSharedPreferences("user", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // clear removes every key in "user", including access_token and
                                // user_id, not just the password data.
                                editor.clear();
                                editor.commit();
                                SysApplication.getInstance().exit();
                            }
                        });
                        finish();
                    }
                });
                return;
            }
            else{
                // Any HTTP status other than 200 is reported as a network error.
                Change_Personal_Info.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(Change_Personal_Info.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        //网络错误
        Change_Personal_Info.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Change_Personal_Info.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
