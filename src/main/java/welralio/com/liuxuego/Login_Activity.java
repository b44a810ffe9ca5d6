/*
 * Shows a login form and a registration form stacked over one screen, with two tab buttons that
 * toggle which form is visible and slide an indicator image 300 px sideways. Each submit button
 * checks its input on the UI thread and, if it passes, stores the values in fields and starts a
 * worker thread that posts them, with the getPhoneDT value, as a UTF-8 form to a URL read from
 * string resources. On a successful JSON reply the worker writes profile values and an
 * access_token into the private "user" SharedPreferences and opens MainPage_Activity. Every result
 * is reported back through runOnUiThread toasts. A forgotten-password dialog posts an email
 * address the same way.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Activity {
    /* Login */
    private Button mLoginBtn;
    private Button mRegBtn;
    /**
     * ImageView used as the tab indicator: it is moved 300 px right when the register tab is
     * chosen and back when the login tab is chosen.
     */
    private ImageView progressBar;
    /**
     * Submit button inside the inflated login panel, so it is looked up only after that panel has
     * been added to the window.
     */
    private Button mLoginClickBtn;

    /* login and register layout*/
    View loginView,regView;

    /* login parameter */
    private String nameLogStr,passLogStr;

    /* register parameter */
    private String nameRegStr,emailRegStr,passRegStr;

    /* progress dialogs shown while connecting */
    private ProgressDialog dialog,regDialog;

    /* device info */
    private String deviceStr;

    /**
     * Builds both panels, chooses the starting one from the intent, and wires every button. The
     * network calls happen in onLogin, onReg and findPassword, each on its own thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        /* register this Activity with SysApplication */
        SysApplication.getInstance().addActivity(this);

        // The getPhoneDT result is kept for the whole activity and sent as the "device" form field
        // by both onLogin and onReg.
        PhoneInfo phoneInfo = new PhoneInfo(this);
        deviceStr = phoneInfo.getPhoneDT();

        mLoginBtn = (Button)findViewById(R.id.login_login_button);
        mRegBtn = (Button)findViewById(R.id.login_register_button);
        progressBar = (ImageView) findViewById(R.id.login_progress_bar);

        // Both panels are inflated separately and laid over login_layout with MATCH_PARENT, so
        // both exist at once and only their visibility decides which is shown. Every later
        // findViewById for their fields relies on them having been added here.
        loginView = View.inflate(this, R.layout.login_login_layout, null);
        regView = View.inflate(this, R.layout.login_register_layout, null);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(loginView, panelParams);
        addContentView(regView, panelParams);
        regView.setVisibility(View.GONE);
        // Activity.findViewById searches the whole window, including views added with
        // addContentView. Calling it before the panels were added would return null for this
        // button.
        mLoginClickBtn = (Button) findViewById(R.id.login_login_click_button);


        /* is login or not */
        if(getIntent().getBooleanExtra("is_Login",true))
        {
            /* login */
            loginView.setVisibility(View.VISIBLE);
            // The "is_Login" extra defaults to true, so an intent without it opens the login
            // panel.
            regView.setVisibility(View.GONE);
            mLoginBtn.setSelected(true);
            mRegBtn.setSelected(false);
        }else{
            /* register*/
            loginView.setVisibility(View.GONE);
            regView.setVisibility(View.VISIBLE);
            // The indicator starts 300 px to the right under the register tab. A layout pass can
            // reset the view's left and right, which would undo the offset. translationX is kept
            // apart from layout, and it is set in a Runnable posted to the view, which runs once
            // the view is attached.
            progressBar.offsetLeftAndRight(300);
            mLoginBtn.setSelected(false);
            mRegBtn.setSelected(true);
            progressBar.post(new Runnable() {
                public void run() {
                    progressBar.setTranslationX(300);
                }
            });

        }

        /* set the login or register button event */
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state of the two tab buttons records which panel is showing. The
                // indicator moves back only when register was selected, so repeated taps on the
                // login tab do not keep shifting it left.
                if(mRegBtn.isSelected())
                    progressBar.offsetLeftAndRight(-300);
                mLoginBtn.setSelected(true);
                mRegBtn.setSelected(false);
                loginView.setVisibility(View.VISIBLE);
                regView.setVisibility(View.GONE);
            }
        });

        mRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the login tab: the shift happens only when leaving the login panel, so
                // the indicator stays within its two positions.
                if(mLoginBtn.isSelected())
                    progressBar.offsetLeftAndRight(300);
                mLoginBtn.setSelected(false);
                mRegBtn.setSelected(true);
                loginView.setVisibility(View.GONE);
                regView.setVisibility(View.VISIBLE);
            }
        });

        /* login step1: get username, password, and validate their input is right or not*/
        mLoginClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are copied into fields before the worker thread starts. Thread.start
                // happens-before everything in the new thread, so onLogin sees these values.
                nameLogStr    = ((EditText)findViewById(R.id.login_login_username_edittext)).getText().toString();
                passLogStr    = ((EditText)findViewById(R.id.login_login_password_edittext)).getText().toString();
                Toast toast;
                // Only the first failing check shows a toast. For example, an empty username with
                // password "abc" reports just the missing username. A password is accepted at 6
                // characters or more.
                if(nameLogStr.length()==0)
                {
                    /* username is empty*/
                    toast = Toast.makeText(Login_Activity.this, "请输入用户名/邮箱", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(passLogStr.length()<6)
                {
                    /* password is shorter than 6*/
                    toast = Toast.makeText(Login_Activity.this, "密码至少6位", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{

                    // A new ProgressDialog replaces the field on each valid click. onLogin cancels
                    // it on every path: after a reply arrives, or in its trailing failure block.
                    dialog = new ProgressDialog(Login_Activity.this);
                    dialog.setMessage("连接中...");
                    dialog.show();
                    // The HTTP call runs off the main thread; Android throws
                    // NetworkOnMainThreadException for network access on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run ()
                        {
                            onLogin();
                        }
                    }).start();
                }
            }
        });

        /* register step1: get username, email address, password, validate their input and send the register request*/
        findViewById(R.id.login_register_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameRegStr    = ((EditText)findViewById(R.id.login_register_username_edittext)).getText().toString();
                emailRegStr    = ((EditText)findViewById(R.id.login_register_email_edittext)).getText().toString();
                passRegStr    = ((EditText)findViewById(R.id.login_register_password_edittext)).getText().toString();
                // The confirmation is used only for the comparison below and is not kept in a
                // field, unlike the three values onReg sends.
                String passConfirmStr    = ((EditText)findViewById(R.id.login_register_password_confirm_edittext)).getText().toString();
                Toast toast;
                // Checks run in order: username, email format, length, confirmation match. For
                // example, password "abcde" (5 characters) fails the length check before the
                // confirmation is compared.
                if(nameRegStr.length()==0)
                {
                    /* username is empty*/
                    toast = Toast.makeText(Login_Activity.this, "请输入用户名", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(!isEmail(emailRegStr))
                {
                    /* the email address is not a email address or email address is blank */
                    toast = Toast.makeText(Login_Activity.this, "请输入合法邮箱", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(passRegStr.length()<6)
                {
                    /* password is shorter than 6 */
                    toast = Toast.makeText(Login_Activity.this, "密码需大于6位", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(!passRegStr.equals(passConfirmStr))
                {
                    /* the password and the confirm password is not equal */
                    toast = Toast.makeText(Login_Activity.this, "请确认密码一样", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{

                    /* send the register request */
                    regDialog = new ProgressDialog(Login_Activity.this);
                    regDialog.setMessage("连接中");
                    regDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run ()
                        {
                            onReg();
                        }
                    }).start();
                }
            }
        });

        /* go to login panel */
        findViewById(R.id.login_now_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the tab listener, so the indicator offset, selection state and
                // panel visibility change together.
                mLoginBtn.performClick();

            }
        });

        /* go to register panel */
        findViewById(R.id.login_now_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegBtn.performClick();

            }
        });

        findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh EditText is made on each click and captured as final. Its text is read
                // when the worker thread calls findPassword, and it is sent as typed, empty
                // included, without going through isEmail.
                final EditText  emailInput = new EditText (Login_Activity.this);
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(Login_Activity.this);

                // The negative button has a null listener, so it only dismisses the dialog.
                builder.setTitle("请输入注册的邮箱").setView(emailInput).setNegativeButton(
                        "取消", null);
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run ()
                            {
                                findPassword(emailInput.getText().toString());
                            }
                        }).start();

                    }
                });
                builder.show();
            }
        });
    }

    /* connect online to login*/
    protected void onLogin()
    {
        final HttpPost httpPost = new HttpPost(getString(R.string.api_post_validate));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username",nameLogStr));
        params.add(new BasicNameValuePair("device",deviceStr));
        params.add(new BasicNameValuePair("password",passLogStr));
        HttpResponse httpResponse = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            // Runs synchronously on the calling thread and returns only once a response has
            // arrived or an exception is thrown.
            httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            // The dialog closes once the reply has arrived; a failed request closes it below.
            dialog.cancel();
            // Only HTTP 200 bodies are parsed. Any other status shows the network-error toast and
            // returns here, so the trailing failure block does not run.
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // getString coerces a numeric code to text, so both "204" and 204 match. A reply
                // without "code" throws JSONException and ends in the failure block.
                if(jsonObject.getString("code").equals("204"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast;
                            toast = Toast.makeText(Login_Activity.this, "用户名密码错误", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }else{
                    // The profile is the first element of the "data" array. A missing key throws
                    // before commit below, so the stored preferences are left unchanged.
                    JSONObject profileObject = jsonObject.getJSONArray("data").getJSONObject(0);
                    // The same private "user" file and key names are written by onReg, so
                    // whichever of the two succeeds last determines the stored values.
                    SharedPreferences mySharedPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("user_id",profileObject.getString("id"));
                    editor.putString("user_name",profileObject.getString("name"));
                    editor.putString("user_email",profileObject.getString("email"));
                    editor.putString("user_username",profileObject.getString("username"));
                    editor.putString("user_gender",profileObject.getString("gender"));
                    editor.putString("user_phone",profileObject.getString("phone"));
                    editor.putString("user_photoaddr",profileObject.getString("photoaddr"));
                    editor.putString("user_qq",profileObject.getString("qq"));
                    editor.putString("user_university",profileObject.getString("university"));
                    editor.putString("user_major",profileObject.getString("major"));
                    editor.putString("user_degree",profileObject.getString("degree"));

                    editor.putString("access_token",profileObject.getString("access_token"));

                    // commit writes synchronously. It is safe to block here because this runs on
                    // the worker thread, and it finishes before MainPage_Activity is started.
                    editor.commit();


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // startActivity is posted to the UI thread. This activity is not
                            // finished, so it stays on the back stack.
                            Intent intent = new Intent(Login_Activity.this,MainPage_Activity.class);
                            startActivity(intent);
                        }
                    });
                }
                // Returning here skips the trailing failure block, which is reached only through
                // the catch clauses.
                return;

            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        /* network error */
        dialog.cancel();
        // Reached after any caught exception. The dialog is cancelled above; if the exception came
        // after the reply, for example malformed JSON, it was already cancelled once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /* connect online to reg*/
    protected void onReg()
    {
        final HttpPost httpPost = new HttpPost(getString(R.string.api_post_register));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username",nameRegStr));
        params.add(new BasicNameValuePair("device",deviceStr));
        params.add(new BasicNameValuePair("email",emailRegStr));
        params.add(new BasicNameValuePair("password",passRegStr));
        HttpResponse httpResponse = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

            // The dialog closes only after execute returns. A failed request closes it below.
            regDialog.cancel();
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                final JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.getString("code").equals("204"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast;
                            toast = Toast.makeText(Login_Activity.this, "用户名或邮箱被占用", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }else{
                    // Success stores "data" as user_id and "token" as access_token. user_name and
                    // user_username both get the entered username, and the photo path is a fixed
                    // default. Gender, phone, qq, university, major and degree are not written, so
                    // they keep any earlier values in the file.
                    final SharedPreferences mySharedPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("user_id",jsonObject.getString("data"));
                    editor.putString("user_name",nameRegStr);
                    editor.putString("user_email",emailRegStr);
                    editor.putString("user_username",nameRegStr);
                    editor.putString("user_photoaddr","user/photo/default.jpg");
                    editor.putString("access_token",jsonObject.getString("token"));
                    editor.commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Login_Activity.this,MainPage_Activity.class);
                            startActivity(intent);
                        }
                    });
                }
                return;

            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        // Failure path for caught exceptions, matching onLogin. regDialog may already have been
        // cancelled if the exception came after execute returned.
        regDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Posts only the email and shows no progress dialog. A 200 reply whose body parses as JSON
     * counts as success, whatever that JSON contains.
     */
    public void findPassword(String email)
    {
        final HttpPost httpPost = new HttpPost(getString(R.string.api_post_forgot_password));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email",email));

        HttpResponse httpResponse = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
            // A 200 reply that is not valid JSON throws JSONException and falls to the
            // network-error toast below, not the success toast.
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                String result = EntityUtils.toString(httpResponse.getEntity());
                /* only checks that the reply is valid JSON */
                new JSONObject(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        toast = Toast.makeText(Login_Activity.this, "我们已经向您注册的邮箱发送邮件了", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                return;

            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                toast = Toast.makeText(Login_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /* validate email address*/
    public boolean isEmail(String emailAddress)
    {
        // Accepts a local part of letters, digits, underscore, hyphen and dot, then "@". The host
        // is either a bracketed start of three 1-3 digit groups each followed by a dot, or one or
        // more labels each ending in a dot. After that comes a final part of 2-4 letters or 1-3
        // digits, then an optional "]". For example, a host ending in a six-letter final part
        // fails, and an empty string fails because the local part needs at least one character.
        String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled again on every call; registration calls this once per submit.
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.matches();
    }

    /* when the phone back button is pressed, close this Activity*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key down event finishes the activity and returns true to consume it. Every other
        // key, and back-key up events, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
