/*
 * Lists daily newspaper entries fetched from the newspaper API and opens the selected entry's page
 * in Newspaper_Detail_Activity. onCreate builds an empty mapList and a SimpleAdapter over it, then
 * starts network() on a worker thread. network() fills mapList from the response and only
 * afterwards attaches the adapter to the list on the UI thread, so all rows appear at once. The
 * click listener reads the "url" key from the same mapList, relying on list positions matching the
 * adapter's order.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyNewspaper_Activity extends Activity {
    /**
     * One map per entry with keys title, author, time, img and url; the worker thread writes it
     * before the adapter is attached.
     */
    public List<Map<String,String>> mapList;
    private SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_newspaper_layout);
        ImageButton newspaperBack = (ImageButton)findViewById(R.id.newspaper_back);
        newspaperBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapList = new ArrayList<>();
        // Keys title, author, time and img bind to the four item views in that order; url stays in
        // the map unbound and is used only when an item is tapped.
        simpleAdapter = new SimpleAdapter(this,mapList,R.layout.newspaper_item_layout,
                new String[]{"title","author","time","img"},new int[]{
                R.id.newspapper_item_title,R.id.newspapper_item_author,
                R.id.newspapper_item_time,R.id.newspapper_image});
        // Only CircleImageView gets its image loaded here, from the site root plus the relative
        // "img" path, and returns true so the adapter's default binding does not clear it. The
        // text views return false and keep the default binding.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof CircleImageView) {
                    String url = "http://www.consultsite.example/";
                    url = url.concat(data.toString());
                    ImageLoader.getInstance().displayImage(url, (ImageView)view);
                    return true;
                }
                return false;
            }
        });

        // network() blocks on HTTP, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                network();
            }
        }).start();


        ListView listView = (ListView)findViewById(R.id.newspaper_listview);
        // The listener is set before any data arrives; position indexes mapList directly because
        // the adapter shows it in order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(DailyNewspaper_Activity.this,Newspaper_Detail_Activity.class);
                i.putExtra("url",mapList.get(position).get("url"));
                startActivity(i);
            }
        });
    }
    /**
     * Posts an empty form to the newspaper endpoint and expects a JSON object whose "data" array
     * holds entries with title, author, created_at, img and url.
     */
    public void network(){
        String url = getString(R.string.api_post_get_newspaper);
        final HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = HttpInstrumentation.execute(client, httpPost);
            int code = httpResponse.getStatusLine().getStatusCode();
            if(code==200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // A missing field throws JSONException partway through; earlier entries stay in
                // mapList, but the adapter is never attached because the catch path only shows the
                // toast.
                for (int i = 0; i <jsonArray.length();i++){
                    Map<String,String> map = new HashMap<>();
                    JSONObject js = jsonArray.getJSONObject(i);
                    map.put("title",js.getString("title"));
                    map.put("author",js.getString("author"));
                    // The server's created_at value fills the time key shown in each row.
                    map.put("time",js.getString("created_at"));
                    map.put("img",js.getString("img"));
                    map.put("url",js.getString("url"));
                    mapList.add(map);
                }
                // The adapter is set only after mapList is complete, so the list view never reads
                // it while the worker is still adding entries.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView)findViewById(R.id.newspaper_listview);
                        listView.setAdapter(simpleAdapter);
                    }
                });

            } else {
                // On a non-200 status no body is read and the list stays empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(DailyNewspaper_Activity.this,
                                "网络错误，请检查网络", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            // Returning here means the fallback toast below runs only after a caught exception.
            return;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One message covers protocol, I/O and JSON failures.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(DailyNewspaper_Activity.this,
                        "网络错误，请检查网络", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
