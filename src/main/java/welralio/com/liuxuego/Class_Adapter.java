/*
 * Adapts a list of maps for a list view, one row per map, each showing a half-hour time range.
 * getView reads each map's "time" entry as a slot number, turns it into text with convetToTime,
 * and gives the row's select button the slot as its tag plus a click handler that toggles its
 * selected state. The selection lives only on the button view, and each getView call resets it to
 * unselected.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class Class_Adapter extends BaseAdapter {
    public Class_Adapter(Activity a,ArrayList<Map<String,Object>> d) {
        activity = a;
        mArrayList = d;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    };
    private Activity activity;
    private ArrayList<Map<String,Object>> mArrayList;
    private LayoutInflater inflater=null;
    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is reused; a row is inflated only when none is given.
        if(convertView==null)
            vi = inflater.inflate(R.layout.reserve_calendar_item_layout, null);
        // The "time" value must print as an integer, or Integer.valueOf throws
        // NumberFormatException.
        int slot = Integer.valueOf(mArrayList.get(position).get("time").toString());
        ((TextView)vi.findViewById(R.id.reserve_class_time_text)).setText(convetToTime(slot));
        // Resetting is needed because a recycled row would otherwise keep the selected state of
        // the row it showed before.
        vi.findViewById(R.id.reserve_class_time_select_btn).setSelected(false);
        // The slot number is stored as the tag, so other code can recover the slot from the
        // button.
        vi.findViewById(R.id.reserve_class_time_select_btn).setTag(slot);
        vi.findViewById(R.id.reserve_class_time_select_btn).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()){
                    v.setSelected(false);
                }
                else{
                    v.setSelected(true);
                }
            }
        });
        return vi;
    }
    /**
     * Slot n starts at n half-hours after midnight and lasts one half-hour. For example, slot 19
     * gives start 19/2 = 9, with minute "30" since 19 is odd, and end slot 20 gives 10:00, so the
     * result is "09:30-10:00". Slot 47 gives "23:30-24:00". Hours are zero-padded to two digits.
     */
    public String convetToTime(int slot){
        String startHour;
        String startMinute;
        if(slot%2==1){
            startMinute = "30";
        }
        else{
            startMinute ="00";
        }
        startHour = String.valueOf(slot/2);
        if(startHour.length()==1){
            startHour = "0".concat(startHour);
        }
        int endSlot;
        String endMinute;
        endSlot = slot+1;
        if(endSlot%2==1){
            endMinute = "30";
        }
        else{
            endMinute ="00";
        }
        String endHour = String.valueOf(endSlot/2);
        if(endHour.length()==1){
            endHour = "0".concat(endHour);
        }
        return startHour.concat(":").concat(startMinute).concat("-").concat(endHour.concat(":").concat(endMinute));
    }
}
