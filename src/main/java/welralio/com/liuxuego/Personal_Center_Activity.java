/*
 * Shows the signed-in user's profile page from values passed in the launching Intent, and sends
 * each menu entry to its own screen. onCreate reads the extras "url", "name", "email" and "badge"
 * once. It loads the avatar through the shared ImageLoader and fills the name and email labels.
 * The back button closes this screen, and every other control starts a separate activity without
 * passing any extras.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class Personal_Center_Activity extends Activity {
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_layout);
        // The back button only calls finish(), so the user returns to whichever screen started
        // this one.
        ImageButton backBtn = (ImageButton)findViewById(R.id.personal_center_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置头像
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), (CircleImageView)findViewById(R.id.personal_center_imageview_circle));
        //设置名称
        ((TextView)findViewById(R.id.personal_center_name)).setText(getIntent().getStringExtra("name"));
        //设置邮箱
        ((TextView)findViewById(R.id.personal_center_email)).setText(getIntent().getStringExtra("email"));
        //获取未读消息个数
        String badge = getIntent().getStringExtra("badge");
        // A missing "badge" extra counts as zero unread messages, so the equals call below never
        // runs on a null string.
        if (badge == null) {
            badge = "0";
        }
        // A count of "0" hides the badge with GONE, which also frees its space in the layout. Any
        // other string, such as "3", is shown as-is on the badge button and is never parsed as a
        // number.
        if (badge.equals("0")) {
            findViewById(R.id.personal_center_message_badge).setVisibility(View.GONE);
        } else {
            ((Button)findViewById(R.id.personal_center_message_badge)).setText(badge);
        }
        // Opens the message list, which loads its own data from the server, so nothing is passed
        // along.
        ImageButton message = (ImageButton)findViewById(R.id.personal_center_message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, Personal_Message_List_Activity.class);
                startActivity(i);
            }
        });
        Button myComment = (Button)findViewById(R.id.personal_center_my_comment);
        myComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, My_Comment_Activity.class);
                startActivity(i);
            }
        });
        Button myCollection = (Button)findViewById(R.id.personal_center_my_collection);
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, My_Collection_Activity.class);
                startActivity(i);
            }
        });
        // The sign-up and class entries are LinearLayouts, so a tap anywhere in the row takes the
        // click.
        LinearLayout signup = (LinearLayout)findViewById(R.id.personal_center_my_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, My_Signup_Activity.class);
                startActivity(i);
            }
        });
        // The class row opens My_Reserve_Activity.
        LinearLayout myClass = (LinearLayout)findViewById(R.id.personal_center_my_class);
        myClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, My_Reserve_Activity.class);
                startActivity(i);
            }
        });
        // Opens Change_Personal_Info with no extras. This screen sets its name and email labels
        // only in onCreate, from the Intent.
        LinearLayout changeInfo = (LinearLayout)findViewById(R.id.personal_center_my_change_info);
        changeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Personal_Center_Activity.this, Change_Personal_Info.class);
                startActivity(i);
            }
        });
    }
}
