/*
 * Collects user feedback: a list of five fixed categories opens a dialog with a free-text field,
 * and confirming it posts the category title and text to a server form endpoint. The chosen title
 * and text pass from the UI thread to a background thread through two instance fields, which
 * network() reads. network() sends the form, reads the JSON "code" field of a 200 response and
 * reports the outcome with a centered toast. Every toast is posted back to the UI thread through
 * runOnUiThread.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class Feedback_Activity extends Activity {
	private ListView listView;
	/**
	 * Written on the UI thread in a dialog's positive-button handler just before the worker thread
	 * starts, then read by network() on that thread.
	 */
	private String titleStr;
	private String reasonStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		// The back button only finishes the activity; no feedback is sent.
		ImageButton back_btn=(ImageButton) findViewById(R.id.feedback_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(ListView) findViewById(R.id.feedback_listview);
		// The array index of each label is the list position that onItemClick switches on, so
		// reordering this array changes which dialog opens.
		String[] strs={"软件有问题","界面不好看","我要投诉顾问","希望开发新的项目/学校","其他"};
		SimpleAdapter adapter;
		List<Map<String, Object>> mDatas=new ArrayList<Map<String,Object>>();
		for(int i=0;i<strs.length;i++){
			Map<String, Object> map=new HashMap<String, Object>();
			// The key "1" must match the from-key passed to SimpleAdapter below, which binds it to
			// the row's TextView.
			map.put("1", strs[i]);
			mDatas.add(map);
		}
		adapter=new SimpleAdapter(Feedback_Activity.this, mDatas, R.layout.feedback_listview_item, new String[]{"1"}, new int[]{R.id.feedback_item_tv});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The five cases differ only in dialog title and the title string stored; with
				// five rows, positions 0 to 4 are the only ones reached.
				switch (position){
					case 0:
						// A new EditText per click, declared final so the positive-button listener
						// can read its text when the dialog is confirmed.
						final EditText reasonInput = new EditText(Feedback_Activity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(Feedback_Activity.this);
						builder.setTitle("软件有问题").setView(reasonInput)
								.setNegativeButton("取消", null);
						builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								titleStr="软件有问题";
								reasonStr=reasonInput.getText().toString();
								// network() blocks on HTTP, and Android rejects network calls on
								// the main thread, so each confirmation starts its own worker
								// thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										network();
									}
								}).start();

							}
						});
						builder.show();
						break;
					case 1:
						final EditText reasonInput1 = new EditText(Feedback_Activity.this);
						AlertDialog.Builder builder1 = new AlertDialog.Builder(Feedback_Activity.this);
						builder1.setTitle("软件不好看").setView(reasonInput1)
								.setNegativeButton("取消", null);
						builder1.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The title sent for position 1 is this literal, not the list
								// label at index 1.
								titleStr="软件不好看";
								reasonStr=reasonInput1.getText().toString();
								new Thread(new Runnable() {
									@Override
									public void run() {
										network();
									}
								}).start();
							}
						});
						builder1.show();
						break;
					case 2:
						final EditText reasonInput2 = new EditText(Feedback_Activity.this);
						AlertDialog.Builder builder2 = new AlertDialog.Builder(Feedback_Activity.this);
						builder2.setTitle("我要投诉顾问").setView(reasonInput2)
								.setNegativeButton("取消", null);
						builder2.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								titleStr="我要投诉顾问";
								reasonStr=reasonInput2.getText().toString();
								new Thread(new Runnable() {
									@Override
									public void run() {
										network();
									}
								}).start();
							}
						});
						builder2.show();
						break;
					case 3:
						final EditText reasonInput3 = new EditText(Feedback_Activity.this);
						AlertDialog.Builder builder3 = new AlertDialog.Builder(Feedback_Activity.this);
						builder3.setTitle("希望开发新的项目/学校").setView(reasonInput3)
								.setNegativeButton("取消", null);
						builder3.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								titleStr="希望开发新的项目/学校";
								reasonStr=reasonInput3.getText().toString();
								new Thread(new Runnable() {
									@Override
									public void run() {
										network();
									}
								}).start();
							}
						});
						builder3.show();
						break;
					case 4:
						final EditText reasonInput4 = new EditText(Feedback_Activity.this);
						AlertDialog.Builder builder4 = new AlertDialog.Builder(Feedback_Activity.this);
						builder4.setTitle("其他").setView(reasonInput4)
								.setNegativeButton("取消", null);
						builder4.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								titleStr="其他";
								reasonStr=reasonInput4.getText().toString();
								new Thread(new Runnable() {
									@Override
									public void run() {
										network();
									}
								}).start();
							}
						});
						builder4.show();
						break;
				}
			}

		});

	}
	/**
	 * Builds a UTF-8 form of user_id, title, content, phone and email, posts it synchronously, and
	 * maps the outcome to one toast; must run off the UI thread.
	 */
	public void network(){
		HttpPost httpPost=new HttpPost(getString(R.string.api_post_feedback));
		// Reads the private "user" preferences; any key not stored there is sent as an empty
		// string rather than omitted.
		SharedPreferences share=getSharedPreferences("user", MODE_PRIVATE);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("user_id", share.getString("user_id", "")));
		paramPairs.add(new BasicNameValuePair("title", titleStr));
		// reasonStr may be empty if the user confirmed without typing; it is sent as-is.
		paramPairs.add(new BasicNameValuePair("content", reasonStr));
		
		paramPairs.add(new BasicNameValuePair("phone", share.getString("user_phone", "")));
		paramPairs.add(new BasicNameValuePair("email", share.getString("user_email", "")));
		try {
			// UTF-8 keeps the Chinese title and content intact in the URL-encoded body.
			httpPost.setEntity(new UrlEncodedFormEntity(paramPairs, "UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			// The request goes through HttpInstrumentation.execute with a new DefaultHttpClient
			// each call, so nothing is reused between submissions.
			HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
			// Any HTTP status other than 200 skips body parsing and shows the network-error toast
			// in the else branch.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
              String result = EntityUtils.toString(httpResponse.getEntity());
                // If the body is not JSON or lacks "code", a JSONException is thrown and caught
                // below, producing the fallback network-error toast.
                JSONObject jo=new JSONObject(result);
                // Code "204" shows the same message as a failed request; code "205" shows its own
                // message and exits; any other code counts as success.
                if(jo.getString("code").equals("204")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                Toast toast=Toast.makeText(Feedback_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                        }
                    });

                }
                else if(jo.getString("code").equals("205")){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast toast=Toast.makeText(Feedback_Activity.this, "您已在别处登录，请检查账号安全", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Runs after show() on the UI thread, so the exit through
                                // SysApplication follows queuing the toast.
                                SysApplication.getInstance().exit();
                        }
                    });

                }
                else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast toast=Toast.makeText(Feedback_Activity.this, "我们会尽快回复你的留言哒", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                }
            }
			else{
                runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast=Toast.makeText(Feedback_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});

			}
			// Returning here keeps the fallback toast below for the exception paths; every branch
			// above has already shown its own toast.
			return;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Reached only after one of the caught exceptions, for example a failed connection
        // (IOException) or a malformed response body (JSONException).
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast=Toast.makeText(Feedback_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
	}

	
	
}
