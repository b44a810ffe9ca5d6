/*
 * Lets the user give an item a rating of one to five stars and a text comment, then posts both to
 * a server. onCreate fills the header from intent extras and wires the back, star and submit
 * buttons. The star buttons keep the chosen level in rating. Submit copies the typed text into
 * commentStr and, unless both are empty, runs network on a new thread. network sends a form POST
 * with these fields plus the stored user id and token, turns the JSON reply code into a toast via
 * runOnUiThread, and closes the screen on success.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Comment_Activity extends Activity {
	/**
	 * Five star buttons; the button at index i carries the tag i+1.
	 */
	private Button[] buttons;
	private String userId;
	private String tokenStr;
	private String commentStr;
	/**
	 * "0" means no stars chosen; otherwise it holds "1" to "5", the tag of the last star tapped,
	 * and is sent as is.
	 */
	private String rating = "0";
	private String typeStr;
	private String idStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.comment_layout);     //显示评论界面
		//让标题显示传过来的name
		TextView title=(TextView)findViewById(R.id.comment_title);
		title.setText(getIntent().getStringExtra("name"));
		//显示传过来的平均评分
		TextView ratingView=(TextView)findViewById(R.id.comment_rating);
		// The rating extra must be non-null. Only the first three characters are shown, so "4.25"
		// displays as "4.2"; a shorter rating, such as "5", is shown whole.
		String ratingStr = getIntent().getStringExtra("rating");
		ratingView.setText(ratingStr.substring(0, Math.min(3, ratingStr.length())));
		// type and id are sent later as the type and foreign_id form fields.
		typeStr=getIntent().getStringExtra("type");
		idStr=getIntent().getStringExtra("id");
		//使用ImageLoader加载图片
		new ImageLoader(this);
		String URL="http://www.portal.example/";
		URL+=getIntent().getStringExtra("image");
		//显示评论顶部的相关图片
		ImageView mImageView=(ImageView) findViewById(R.id.comment_image);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(URL, mImageView);
		
		//监听后退
		ImageButton back=(ImageButton) findViewById(R.id.comment_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comment_Activity.this.finish();
			}
		});
		//初始化按钮
		buttons=new Button[5];
		for(int i=0;i<5;i++){
			switch(i){
			case 0:buttons[i]=(Button)findViewById(R.id.comment_btn1);break;
			case 1:buttons[i]=(Button)findViewById(R.id.comment_btn2);break;
			case 2:buttons[i]=(Button)findViewById(R.id.comment_btn3);break;
			case 3:buttons[i]=(Button)findViewById(R.id.comment_btn4);break;
			case 4:buttons[i]=(Button)findViewById(R.id.comment_btn5);break;
			}
			buttons[i].setSelected(false);
			// The tag is read back by the star listener both as the rating string and as the count
			// of buttons chooseBtn selects.
			buttons[i].setTag(i+1);
		}
		//监听星星按钮，并且保存评星等级
		
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: tapping an already selected star clears every star and resets rating to
				// "0"; tapping the unselected third star selects buttons 0 to 2 and sets rating to
				// "3".
				if(view.isSelected()){
					//关闭所有按钮
					closeAll();
					rating="0";
				}else{
					//选中到当前级别为止的按钮
					chooseBtn(view.getTag().toString());
					rating=view.getTag().toString();
				}
			}
		};
		for(int i=0;i<5;i++)
			buttons[i].setOnClickListener(listener);
		//监听提交按钮
		Button submit=(Button)findViewById(R.id.comment_submit_btn);
		submit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//评星和评论不能都为空
				commentStr=((EditText)findViewById(R.id.comment_comment)).getText().toString();
				// Example: empty text with rating "0" only shows the toast and nothing is sent;
				// text alone or stars alone is enough to submit.
				if(commentStr.length()==0&&rating.equals("0")){
					Toast toast = Toast.makeText(Comment_Activity.this, "评分评论至少填一个吧~", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else
					//上传网络
					new Thread(new Runnable() {
						@Override
						public void run() {
							network();
						}
					}).start();
			}
		});
	}
	//关闭所有按钮
	public void closeAll(){
		for(int i=0;i<5;i++)
			buttons[i].setSelected(false);
	}
	//选中前num个按钮
	public void chooseBtn(String num){
		// num is a tag from "1" to "5", so the loop selects indices 0 to x-1.
		int x=Integer.valueOf(num);
		for(int i=0;i<x;i++){
			buttons[i].setSelected(true);
		}
	}
	//网络操作
	public void network(){
		String api=getString(R.string.api_post_comment);
	    HttpPost http=new HttpPost(api);
	    //得到个人信息
	    SharedPreferences user=getSharedPreferences("user",MODE_PRIVATE);
		userId=user.getString("user_id", "");
		tokenStr=user.getString("access_token", "");
	    List<NameValuePair> params=new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("userId",userId));
	    params.add(new BasicNameValuePair("type",typeStr));
	    params.add(new BasicNameValuePair("foreign_id",idStr));
	    params.add(new BasicNameValuePair("rating",rating));
	    params.add(new BasicNameValuePair("content",commentStr));
	    params.add(new BasicNameValuePair("token",tokenStr));
	    // The user id is sent twice, under both userId and id.
	    params.add(new BasicNameValuePair("id",userId));
        try{
	        // UTF-8 form encoding keeps non-ASCII comment text intact.
	        http.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	        HttpClient httpClient=new DefaultHttpClient();
	        HttpResponse httpResponse=httpClient.execute(http);
	        // Any status other than 200 skips this block and falls through to the network-error
	        // toast at the end.
	        if(httpResponse.getStatusLine().getStatusCode()==200){
	        	  String result=EntityUtils.toString(httpResponse.getEntity());
	        	  JSONObject jsonObject=new JSONObject(result);
	        	  // Codes 204 and 205 give the same failure toast and 201 means the user has
	        	  // already commented; every other code is treated as success. Each branch returns
	        	  // so the trailing network-error toast is not shown too.
	        	  if(jsonObject.getString("code").equals("204")){
	        		  runOnUiThread(new Runnable(){
	  	        		public void run(){
	  	        			Toast toast = Toast.makeText(Comment_Activity.this, "评论失败，请检查填写信息", Toast.LENGTH_SHORT);
	  	    				toast.setGravity(Gravity.CENTER, 0, 0);
	  	    				toast.show();
	  	        		}
	  	        	  });
	        		  return;
	        	  }else if(jsonObject.getString("code").equals("205")){
	        		  runOnUiThread(new Runnable(){
	  	        		public void run(){
	  	        			Toast toast = Toast.makeText(Comment_Activity.this, "评论失败，请检查填写信息", Toast.LENGTH_SHORT);
	  	    				toast.setGravity(Gravity.CENTER, 0, 0);
	  	    				toast.show();
	  	        		}
	  	        	  });
	        		  return;
	        	  }else if(jsonObject.getString("code").equals("201")){
	        		  runOnUiThread(new Runnable(){
	  	        		public void run(){
	  	        			Toast toast = Toast.makeText(Comment_Activity.this, "您已经评论过啦", Toast.LENGTH_SHORT);
	  	    				toast.setGravity(Gravity.CENTER, 0, 0);
	  	    				toast.show();
	  	        		}
	  	        	  });
	        		  return;
	        	  }
				  runOnUiThread(new Runnable(){
 	        		public void run(){
 	        			Toast toast = Toast.makeText(Comment_Activity.this, "评论成功！", Toast.LENGTH_SHORT);
 	    				toast.setGravity(Gravity.CENTER, 0, 0);
 	    				toast.show();
 	        		}
 	        	  });
				  // On success the screen closes after the toast is queued, and the return skips
				  // the error toast.
				  Comment_Activity.this.finish();
	        	  return;
	        }
        }catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        runOnUiThread(new Runnable(){
    		public void run(){
    			Toast toast = Toast.makeText(Comment_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
    		}
    	  });
	}
}
