/*
 * Feeds a list view with one row per consultant, each row built from a map holding "rating",
 * "name", "university", "tags" and "image" values. The constructor keeps the activity and the
 * backing list, gets the layout inflater and builds one set of image options that cache in memory
 * and on disk. getView reuses or inflates a row and fills its text views from the map at that
 * position. It also turns the tag flag string into a slash-joined label line and hands the image
 * address to the shared image loader.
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

public class consultantAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    /**
     * Backing rows, held by reference. Every map must hold each key read in getView, because
     * calling toString on a missing key's null value throws NullPointerException.
     */
    private ArrayList<Map<String, Object>> mArrayList;
    /**
     * Process-wide singleton from the image loader library, shared by every adapter that calls
     * getInstance; it needs a configuration before displayImage is called.
     */
    public ImageLoader imageLoader;
    private DisplayImageOptions options;

    public consultantAdapter(Activity a, ArrayList<Map<String, Object>> arrayList) {
        activity = a;
        mArrayList = arrayList;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // resetViewBeforeLoading clears a recycled ImageView, so a row does not briefly show the
        // previous consultant's picture while the new one loads.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() { return mArrayList.size(); }

    /**
     * Returns the position itself rather than the row map, so a caller wanting the data must index
     * the list on its own.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only a null convertView causes inflation; a recycled row keeps its old text, so every
        // field below is overwritten on each call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.consultant_item_layout, null);

        TextView textView = (TextView) vi.findViewById(R.id.consultant_item_rating);
        // Shows the first three characters of the rating with no rounding, e.g. "4.75" becomes
        // "4.7". A shorter rating, such as "5", is shown whole.
        String rating = mArrayList.get(position).get("rating").toString();
        textView.setText(rating.substring(0, Math.min(3, rating.length())));

        TextView name = (TextView) vi.findViewById(R.id.consultant_item_name);
        name.setText(mArrayList.get(position).get("name").toString());

        TextView university = (TextView) vi.findViewById(R.id.consultant_item_university);
        university.setText(mArrayList.get(position).get("university").toString());


        // Each character of the tag string is a "0"/"1" flag for the label at that index
        String tags = mArrayList.get(position).get("tags").toString();
        // Worked example: "10000000010001" sets indexes 0, 9 and 13, giving "北美/文科/本科生/" before
        // the trim below.
        String tag_str = "";
        if (tags != null) {
            // Only a '1' adds a label. Any other character, and any index past 16, is skipped by
            // the default branch.
            for (int i = 0; i < tags.length(); i++) {
                switch (i) {
                    case 0:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("北美"+"/");
                        }
                        break;
                    case 1:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("欧洲"+"/");
                        }
                        break;
                    case 2:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("南美"+"/");
                        }
                        break;
                    case 3:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("英国"+"/");
                        }
                        break;
                    case 4:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("中国台湾"+"/");
                        }
                        break;
                    case 5:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("中国香港"+"/");
                        }
                        break;
                    case 6:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("亚洲"+"/");
                        }
                        break;
                    case 7:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("澳新"+"/");
                        }
                        break;
                    case 8:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("理科"+"/");
                        }
                        break;
                    case 9:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("文科"+"/");
                        }
                        break;
                    case 10:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("工科"+"/");
                        }
                        break;
                    case 11:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("商科"+"/");
                        }
                        break;
                    case 12:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("其他"+"/");
                        }
                        break;
                    case 13:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("本科生"+"/");
                        }
                        break;
                    case 14:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("研究生"+"/");
                        }
                        break;
                    case 15:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            tag_str = tag_str.concat("PhD"+"/");
                        }
                        break;
                    case 16:
                        if ((String.valueOf(tags.charAt(i))).equals("1")) {
                            // The last label is appended without a slash, so when it is set the
                            // trim below has nothing to remove.
                            tag_str = tag_str.concat("文书");
                        }
                        break;
                    default:
                        break;
                }
            }

            // Drop the trailing separator
            if (tag_str.endsWith("/")) {
                // Removes exactly one character. An empty result, from a string with no '1' flags,
                // fails endsWith and stays empty.
                tag_str = tag_str.substring(0, tag_str.length() - 1);
            }
            ((TextView) vi.findViewById(R.id.consultant_item_tags)).setText(tag_str);

            ImageView image = (ImageView) vi.findViewById(R.id.consultant_item_imageview);
            // displayImage loads asynchronously with the constructor's options, so getView returns
            // before the picture arrives.
            imageLoader.displayImage(mArrayList.get(position).get("image").toString(), image, options);
        }

        // The same view, recycled or newly inflated, is returned for the list to show at this
        // position.
        return vi;
    }


}
