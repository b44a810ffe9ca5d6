/*
 * Reads one My_Signup_Data from the launching Intent and copies its fields into the detail views,
 * putting fixed label prefixes before the order id and the creation time. The raw status code is
 * turned into one of four display labels before it is shown.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the one sign-up that arrives as the "data" Parcelable extra; the back button just closes
 * the screen.
 */
public class My_Signup_Detail_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_signup_detail_layout);

        findViewById(R.id.my_signup_detail_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The launching screen must put a My_Signup_Data under "data", or this is null and the
        // first getter throws; id and created_at must also be non-null, because concat throws on
        // null.
        My_Signup_Data data = getIntent().getParcelableExtra("data");

        ((TextView)findViewById(R.id.my_signup_detail_program_name)).setText(data.getProgram_name());
        ((TextView)findViewById(R.id.my_signup_detail_no_order)).setText("订单号：".concat(data.getId()));
        ((TextView)findViewById(R.id.my_signup_detail_name)).setText(data.getName());
        ((TextView)findViewById(R.id.my_signup_detail_university)).setText(data.getSchool());
        ((TextView)findViewById(R.id.my_signup_detail_major)).setText(data.getMajor());
        ((TextView)findViewById(R.id.my_signup_detail_email)).setText(data.getEmail());
        ((TextView)findViewById(R.id.my_signup_detail_phone)).setText(data.getPhone());
        // Labelled as on the list screen: progress, review and failure, anything else is done.
        String status;
        // Codes are matched exactly and case-sensitively, so "Progress" or any new code gets the
        // completed label; a null status throws here.
        if( data.getStatus().equals("progress") ){
            status = "进行中";
        }
        else if( data.getStatus().equals("review") ){
            status = "审核中";
        }
        else if( data.getStatus().equals("failure") ){
            status = "失效";
        }
        else{
            status = "已完成";
        }
        ((TextView)findViewById(R.id.my_signup_detail_status)).setText(status);
        ((TextView)findViewById(R.id.my_signup_detail_update_time)).setText("更新时间：".concat(data.getCreated_at()));
    }

}
