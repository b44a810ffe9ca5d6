/*
 * Feeds a list view with one row per program, showing the "program_name" and "brief_intro" values
 * of the map at each position and loading its "image" address through the shared image loader. The
 * constructor gets the inflater and builds image options that reset recycled views and cache in
 * memory and on disk. getView refills a recycled row or inflates a new one.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class programAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;

    private ArrayList<Map<String, Object>> mArrayList;

    public ImageLoader imageLoader;
    private DisplayImageOptions options;

    private View tagView;

    public programAdapter(Activity a, ArrayList<Map<String, Object>> arrayList) {
        activity = a;
        mArrayList = arrayList;
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is refilled in place, so both texts and the image are set on every call.
        if(convertView==null)
            convertView = inflater.inflate(R.layout.program_item_layout, null);

        TextView program_name = (TextView) convertView.findViewById(R.id.program_item_title);
        program_name.setText(mArrayList.get(position).get("program_name").toString());

        TextView description = (TextView) convertView.findViewById(R.id.program_item_detail);
        description.setText(mArrayList.get(position).get("brief_intro").toString());

            ImageView image = (ImageView) convertView.findViewById(R.id.program_item_imageview);
            // Asynchronous load; resetViewBeforeLoading clears the old picture from a recycled row
            // first.
            imageLoader.displayImage(mArrayList.get(position).get("image").toString(), image, options);

        return convertView;
    }
}
