/*
 * Runs the app's main screen, with two tabs: a pull-to-refresh list of programmes and a
 * pull-to-refresh grid of consultants, each loaded page by page from a web API. Each list keeps
 * two layers. Replies are parsed into data arrays, which are then rebuilt on the UI thread into
 * map rows for the adapters. Also drives a sliding side menu that shows the stored user profile
 * and a message badge, and a search panel whose chosen tags filter either list. All network calls
 * run on background threads, and their results reach the views through runOnUiThread or
 * AsyncTask.onPostExecute. Logging out, or pressing back twice quickly, clears the "user"
 * preferences and calls the application's exit().
 */
package welralio.com.liuxuego;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainPage_Activity extends Activity {

	private Button mSearchBtn, mMenuBtn;
	/**
	 * leftMenu and blackView are full-screen overlays added over the content. blackView dims the
	 * page and closes the menu when tapped.
	 */
	private View leftMenu, blackView, mSearchView, mthisView;
	/**
	 * Screen size in pixels. screenWidth is the distance the side menu slides to hide off the left
	 * edge.
	 */
	private int screenWidth, screenHeight;

	private TextView mProgramBtnView, mConsultantBtnView;

	private PullToRefreshGridView mConsultantGridView;
	private PullToRefreshListView mProgramListView;
	private Button mProgramBtn, mConsultantBtn;
	/**
	 * 0-based page indexes for the next request. Pull-down resets one to 0 and pull-up increments
	 * it.
	 */
	private int mPageConsultant, mPageProgram;
	/**
	 * classTime and classType hold the last consultant class reply as JSON array text. badge holds
	 * the unread count from LikeCollect and stays null until that call succeeds.
	 */
	private String classTime, classType, badge;

	/**
	 * Holds the programme tags chosen in the search panel, kept in the order the panel shows their
	 * buttons.
	 */
	private Set<String> searchProgramTag;
	private String searchProgramText;
	/**
	 * One "0"/"1" flag per search button in each consultant group, indexed by the button's tag.
	 */
	private String[] searchConsultantCountry;
	private String[] searchConsultantMajor;
	private String[] searchConsultantService;
	private String[] searchConsultantText;

	/**
	 * Row maps backing the two adapters. They are rebuilt in full from the data arrays on the UI
	 * thread.
	 */
	private ArrayList<Map<String, Object>> ProgramList, ConsultantList;
	/**
	 * Parsed records across every loaded page. Click handlers index into them by row position.
	 */
	private ArrayList<Program_Data> programDataArr;
	private ArrayList<Consultant_Data> consultantDataArr;

	private consultantAdapter mConsultantAdapter;
	private programAdapter mProgramAdapter;

	public ImageLoader imageLoader;

	/**
	 * Time in milliseconds of the last back press that showed the logout toast. It is static, so
	 * it starts at 0 and is shared by every instance.
	 */
	public static long temptime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage_layout);
		// Registers the activity with the application object, whose exit() is called on logout.
		SysApplication.getInstance().addActivity(this);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		leftMenu = View.inflate(this, R.layout.left_menu_layout, null);
		blackView = new View(this);
		blackView.setBackgroundColor(Color.BLACK);
		// The 0.4 alpha matches the end value of the fade in openMenu().
		blackView.setAlpha((float) 0.4);

		// The search panel is added first, so the overlay and the menu draw above it. It hangs under
		// the top bar, so the bar's search button, which shows and hides it, stays in reach.
		RelativeLayout.LayoutParams searchLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchLayout.topMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mSearchView = new Search_View(this);
		mSearchView.setVisibility(View.GONE);
		this.addContentView(mSearchView, searchLayout);
		this.addContentView(blackView, layout);
		// The menu is added last, so it draws above the dimming overlay.
		this.addContentView(leftMenu, layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The menu starts one screen width left of the screen and stays hidden until openMenu()
		// slides it in.
		leftMenu.setTranslationX(-screenWidth);
		blackView.setVisibility(View.GONE);

		// ImageLoader 初始化
		ImageLoaderConfiguration.createDefault(this);
		// get SystemCacheDirectory
		StorageUtils.getCacheDirectory(this);
		// The global image loader must be initialised before any displayImage call, such as the
		// sidebar photo a few lines below.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		// This ImageLoader is the package's own class, not the library singleton that is
		// configured above.
		imageLoader = new ImageLoader(this);

		blackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});

		findViewById(R.id.menu_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});

		findViewById(R.id.menu_message_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainPage_Activity.this, Personal_Message_List_Activity.class);
				startActivity(i);
			}
		});

		// User 包含了所有资料
		SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);

		// 装载侧边栏
		String url = "http://www.studyplatform.example/".concat(share.getString("user_photoaddr", ""));
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, (CircleImageView) findViewById(R.id.menu_imageview_circle));
		((TextView) findViewById(R.id.menu_name)).setText(share.getString("user_username", ""));
		((TextView) findViewById(R.id.menu_email)).setText(share.getString("user_email", ""));

		findViewById(R.id.menu_personal_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();

				Intent i = new Intent(MainPage_Activity.this, Personal_Center_Activity.class);

				// Preferences are re-read at click time, so the screen gets the values stored now,
				// not those seen in onCreate.
				SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
				String url = "http://www.studyplatform.example/".concat(share.getString("user_photoaddr", ""));
				i.putExtra("name", share.getString("user_username", ""));
				i.putExtra("email", share.getString("user_email", ""));
				i.putExtra("url", url);
				// badge is still null here if LikeCollect has not finished or did not succeed.
				i.putExtra("badge", badge);

				startActivity(i);
			}
		});

		findViewById(R.id.menu_clean_cache).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				// Only the disk cache is cleared. The memory cache keeps its images.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();

				Toast toast = Toast.makeText(MainPage_Activity.this, "清理缓存成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

		
		findViewById(R.id.menu_credits_rule).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				Intent i = new Intent(MainPage_Activity.this, Credit_Rule_Activity.class);
				startActivity(i);
			}

		});
		
		
		findViewById(R.id.menu_feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				Intent i = new Intent(MainPage_Activity.this, Feedback_Activity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.menu_daily_newspaper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				Intent i = new Intent(MainPage_Activity.this, DailyNewspaper_Activity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.menu_about_us).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
				Intent i = new Intent(MainPage_Activity.this, About_Us_Activity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(MainPage_Activity.this);
				// A null listener on the negative button just dismisses the dialog.
				builder.setTitle("你确定要登出？").setNegativeButton("取消", null);

				builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 清空登陆信息 退出
						SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// clear() removes every key in "user", including the access token that
						// LikeCollect sends.
						editor.clear();
						editor.commit();
						SysApplication.getInstance().exit();

					}
				});

				builder.show();
			}
		});

		// Page numbers are 0-based. Page 0 replaces the data arrays in network() and
		// consultantNetwork(), and higher pages append to them.
		mPageConsultant = 0;
		mPageProgram = 0;
		ProgramList = new ArrayList<Map<String, Object>>();
		ConsultantList = new ArrayList<Map<String, Object>>();

		mMenuBtn = (Button) findViewById(R.id.mainpage_menu);
		mMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMenu();
			}
		});

		mSearchBtn = (Button) findViewById(R.id.mainpage_search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search button toggles the panel between visible and gone.
				mSearchView.setVisibility(mSearchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// The search filters start with nothing chosen. Programme tags are kept in the order the
		// panel shows its buttons (place, subject, season), the order programmes hold their tags in.
		final List<String> panelOrder = new ArrayList<String>();
		ArrayList<View> programButtons = new ArrayList<View>();
		// addTouchables gathers the panel's touchable views in view order, and each is cast to
		// Button, so that area must hold only buttons.
		mSearchView.findViewById(R.id.search_program_view).addTouchables(programButtons);
		for (View button : programButtons) {
			panelOrder.add(((Button) button).getText().toString());
		}
		searchProgramTag = new TreeSet<String>(new Comparator<String>() {

			@Override
			public int compare(String a, String b) {
				// Positions in panelOrder decide the order. With panel order X, Y, Z, picking Z
				// and then X iterates as X, Z. A text missing from the panel gets -1, and two
				// texts with equal index compare equal, so the set keeps only one of them.
				return panelOrder.indexOf(a) - panelOrder.indexOf(b);
			}
		});
		// Group sizes are 8, 5 and 4 flags, so a button tag outside its group's range throws on
		// click.
		searchConsultantCountry = new String[] { "0", "0", "0", "0", "0", "0", "0", "0" };
		searchConsultantMajor = new String[] { "0", "0", "0", "0", "0" };
		searchConsultantService = new String[] { "0", "0", "0", "0" };

		// Tab Bar
		TabHost tabHost = (TabHost) findViewById(R.id.TabHost01);
		// A TabHost found by id must have setup() called before any addTab.
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec("tab1").setContent(R.id.program_layout).setIndicator("背景提升"));

		tabHost.addTab(tabHost.newTabSpec("tab2").setContent(R.id.consultant_layout).setIndicator("顾问商城"));

		// 改字体

		TabWidget tabWidget = tabHost.getTabWidget();

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);

			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.white);
			// The tab height is 100 raw pixels, not scaled by density.
			view.getLayoutParams().height = 100;

			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (tv != null) {
				if (i == 0)
					mProgramBtnView = tv;
				else
					mConsultantBtnView = tv;
				tv.setTextSize(18);
				// spot1 is the background used when tab1 is selected, matching the initial tab.
				tabWidget.setBackgroundResource(R.drawable.spot1);
			}
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// tab1 is the programme tab. Its title turns highlight orange and the other turns
				// grey, and the widget background swaps between spot1 and spot2.
				if (tabId.equals("tab1")) {
					mProgramBtnView.setTextColor(Color.parseColor("#ff8161"));
					mConsultantBtnView.setTextColor(Color.parseColor("#a9a9a9"));
					tabWidget.setBackgroundResource(R.drawable.spot1);
				} else {
					mProgramBtnView.setTextColor(Color.parseColor("#a9a9a9"));
					mConsultantBtnView.setTextColor(Color.parseColor("#ff8161"));
					tabWidget.setBackgroundResource(R.drawable.spot2);
				}
			}
		});

		// initial
		mProgramBtnView.setTextColor(Color.parseColor("#ff8161"));
		mConsultantBtnView.setTextColor(Color.parseColor("#a9a9a9"));

		// The panel's search runs on the tab it shows (the left one is the programmes) and shows
		// that list.
		findViewById(R.id.search_search_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel's left button being selected means a programme search, otherwise a
				// consultant search.
				final boolean program = findViewById(R.id.search_left_btn).isSelected();
				mSearchView.setVisibility(View.GONE);
				tabHost.setCurrentTab(program ? 0 : 1);
				// The search runs on its own thread because Android forbids network calls on the
				// main thread.
				new Thread(new Runnable() {
					public void run() {
						if (program)
							searchProgramTagNetwork();
						else
							searchConsultantTagNetwork();
					}
				}).start();
			}
		});

		// listView 的 item
		mProgramListView = (PullToRefreshListView) findViewById(R.id.program_listView);
		// Mode.BOTH enables both pull-down (reload page 0) and pull-up (next page).
		mProgramListView.setMode(PullToRefreshBase.Mode.BOTH);
		mProgramListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 0 makes network(String) replace programDataArr rather than
				// append to it.
				mPageProgram = 0;
				new GetProgramDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// From page 0, a pull-up requests page 1, whose items are appended after the first
				// page's.
				mPageProgram = mPageProgram + 1;
				new GetProgramDataTask().execute();
			}

		});

		mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MainPage_Activity.this, Program_Activity.class);
				Bundle bundle = new Bundle();
				// Select Program at the index - 1
				Program_Data programData = programDataArr.get(position - 1);
				bundle.putParcelable("program", programData);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		mProgramAdapter = new programAdapter(MainPage_Activity.this, ProgramList);

		// gridView
		mConsultantGridView = (PullToRefreshGridView) findViewById(R.id.consultant_gridView);
		mConsultantGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mConsultantGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mPageConsultant = 0;
				new GetConsultantDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mPageConsultant++;
				new GetConsultantDataTask().execute();
			}
		});

		mConsultantGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent i = new Intent(MainPage_Activity.this, Consultant_Activity.class);
				// The grid has no header row, so the position indexes consultantDataArr directly.
				Consultant_Data consultantData = consultantDataArr.get(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable("consultant", consultantData);
				i.putExtras(bundle);
				
				// The detail screen is started from inside getConsultantClass, and only once its
				// reply has been parsed, so a failed request opens nothing.
				final String consultantId = consultantData.getConsultant_id();
				new Thread(new Runnable() {
					public void run() {
						getConsultantClass(consultantId, i);
					}
				}).start();
				
				
				
			}
		});

		mConsultantAdapter = new consultantAdapter(MainPage_Activity.this, ConsultantList);
		// All three requests run in sequence on one background thread. LikeCollect goes first, so
		// the badge is known before the lists load. The adapters are attached on the UI thread
		// after both lists are filled there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LikeCollect();
				getProgramData();
				getConsultantData();

				// Executed in the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConsultantGridView.setAdapter(mConsultantAdapter);
						mProgramListView.setAdapter(mProgramAdapter);
					}
				});
			}
		}).start();
	}

	/**
	 * 显示侧边栏
	 */
	public void openMenu() {
		// Slides the menu from -screenWidth to 0 and fades the overlay in over the same 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(leftMenu, "translationX", -screenWidth, 0).setDuration(500);
		animator.start();
		ObjectAnimator oa = ObjectAnimator.ofFloat(blackView, "alpha", 0.0f, 0.4f).setDuration(500);
		oa.start();
		blackView.setVisibility(View.VISIBLE);
	}

	public void closeMenu() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(leftMenu, "translationX", 0, -screenWidth).setDuration(500);
		animator.start();
		ObjectAnimator oa = ObjectAnimator.ofFloat(blackView, "alpha", 0.4f, 0.0f).setDuration(500);
		oa.start();
		// The overlay is set to GONE at once, so it stops catching taps while the menu slides out.
		blackView.setVisibility(View.GONE);
	}

	/**
	 * Requests a page of programmes by appending the page number to the API string. For example,
	 * page 2 appends "2". A non-200 status or an I/O error leaves result null, and that null is
	 * passed on.
	 */
	public void network() {

		String result = null;
		// 创建httpget.
		HttpGet httpGet = new HttpGet(getString(R.string.api_get_program).concat(String.valueOf(mPageProgram)));

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		network(result);
	}

	/**
	 * Parses a reply of programmes into programDataArr, by the paging rule below.
	 */
	public void network(String result) {

		// The reset happens before the null check, so a failed page-0 load leaves an empty list
		// rather than the old rows.
		if (mPageProgram == 0)
			programDataArr = new ArrayList<Program_Data>();

		// no response to parse
		if (result == null)
			return;

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		try {
			// 取出响应成功的字符串
			JSONObject jsonObject = new JSONObject(result);

			// A 204 code only shows a "no more" toast. The "data" array is still read, and a
			// missing one throws JSONException, which is logged.
			if (jsonObject.getString("code").equals("204")) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainPage_Activity.this, "已经没有更多项目啦", Toast.LENGTH_SHORT).show();
					}
				});

			}

			JSONArray js = jsonObject.getJSONArray("data");

			// also store sharePreference
			SharedPreferences mySharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("program", js.toString());
			editor.commit();

			// Each element is turned back into a string and mapped by Gson onto Program_Data, then
			// appended in reply order.
			for (int i = 0; i < js.length(); i++) {
				Gson gson = new Gson();
				Program_Data programData = gson.fromJson(js.getString(i), new TypeToken<Program_Data>() {
				}.getType());
				programDataArr.add(programData);
			}
		} catch (org.json.JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * The display list is rebuilt from all loaded pages each time. After two pages of 10 items,
	 * ProgramList holds 20 maps. One load at a time: the first load and a pull-to-refresh do not
	 * fill the data array together, and the rows are rebuilt on the UI thread, with the adapter
	 * told, so the list never changes under the list view.
	 */
	private synchronized void getProgramData() {

		// Both this method and getConsultantData lock the activity, so programme and consultant
		// loads also wait for each other.
		network();
		runOnUiThread(new Runnable() {
			public void run() {
				programList();
				mProgramAdapter.notifyDataSetChanged();
			}
		});
	}

	private void programList() {
		// Every row is dropped and rebuilt from all loaded pages. After two pages of 10 items, 20
		// rows result.
		ProgramList.clear();

		for (int i = 0; i < programDataArr.size(); i++) {

			// Create an temp instance
			Program_Data tmp = programDataArr.get(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("program_name", tmp.getProgram_name());
			map.put("brief_intro", tmp.getBrief_intro());
			String url = "http://www.studyplatform.example/".concat(tmp.getPhoto_addr_1());
			map.put("image", url);

			ProgramList.add(map);
		}
	}

	// Get Consultant
	public void consultantNetwork() {

		String result = null;
		// 创建httpget.
		HttpGet httpGet = new HttpGet(getString(R.string.api_get_consultant).concat(String.valueOf(mPageConsultant)));

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpGet);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		consultantNetwork(result);
	}

	public void consultantNetwork(String result) {

		// Same paging rule as programmes: page 0 replaces the array, higher pages append to it.
		if (mPageConsultant == 0)
			consultantDataArr = new ArrayList<Consultant_Data>();

		// no response to parse
		if (result == null)
			return;

		try {
			// 取出响应成功的字符串
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("code").equals("204")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainPage_Activity.this, "已经没有更多顾问啦", Toast.LENGTH_SHORT).show();
					}
				});
			}
			JSONArray js = jsonObject.getJSONArray("data");

			// Unlike programmes, consultant replies are not saved to preferences.
			for (int i = 0; i < js.length(); i++) {
				Gson gson = new Gson();
				Consultant_Data consultantData = gson.fromJson(js.getString(i), new TypeToken<Consultant_Data>() {
				}.getType());
				consultantDataArr.add(consultantData);
			}
		} catch (org.json.JSONException e1) {
			e1.printStackTrace();
		}

	}

	// One load at a time, with the rows rebuilt on the UI thread, as in getProgramData().
	private synchronized void getConsultantData() {

		consultantNetwork();
		runOnUiThread(new Runnable() {
			public void run() {
				consultantList();
				mConsultantAdapter.notifyDataSetChanged();
			}
		});
	}

	private void consultantList() {
		ConsultantList.clear();

		for (int i = 0; i < consultantDataArr.size(); i++) {

			// Create an temp instance
			Consultant_Data tmp = consultantDataArr.get(i);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", tmp.getName());
			// The university and major show on two lines.
			map.put("university", tmp.getUniversity().concat("\n").concat(tmp.getMajor()));
			// The three tag strings are joined with no separator.
			map.put("tags", tmp.getTags_country().concat(tmp.getTags_major()).concat(tmp.getTags_type()));
			String url = "http://www.studyplatform.example/".concat(tmp.getPhotoaddr());
			map.put("image", url);
			String star;
			// A consultant with no rating shows "5.00".
			if (tmp.getRating() == null){
				star = "5.00";
			}
			else{
				star = tmp.getRating();
			}
			map.put("rating", star);
			ConsultantList.add(map);
		}
	}

	private class GetProgramDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// This blocks until any other synchronized load finishes, then runs the whole fetch
			// and parse off the UI thread.
			getProgramData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is notified on the UI thread, after getProgramData has refilled the
			// shared list there.
			mProgramAdapter.notifyDataSetChanged();
			// Ends the pull-to-refresh header animation started by the pull.
			mProgramListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private class GetConsultantDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Same flow as GetProgramDataTask, for the consultant grid.
			getConsultantData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mConsultantAdapter.notifyDataSetChanged();
			mConsultantGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of BACK is handled here. Other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) // 按下的如果是BACK，同时没有重复
		{
			if(!mMenuBtn.isSelected()){
				// The first press, or one more than 2000 ms after the last toast, only warns and
				// records the time. A press at t+1500 after a toast at t logs out.
				if ((System.currentTimeMillis() - MainPage_Activity.temptime) > 2000) {
					System.out.println(1);
					Toast.makeText(MainPage_Activity.this, "请再按一次返回键登出", Toast.LENGTH_SHORT).show();
					MainPage_Activity.temptime = System.currentTimeMillis();
				}

				else {

					// The second press logs out the same way as the menu's logout button.
					SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.clear();
					editor.commit();

					SysApplication.getInstance().exit();

				}
			}			

		} else
			return super.onKeyDown(keyCode, event);
		// Returning true consumes BACK, so the activity is never finished by the default handling.
		return true;
	}

	/**
	 * Posts consultant_id, and from the reply fills the intent's "type" and "time" extras before
	 * starting the consultant screen on the UI thread.
	 */
	public void getConsultantClass(String consultant_id, final Intent i){
		String result = null;
		HttpResponse httpResponse = null;

		// 创建httpPost.
		HttpPost httpPost = new HttpPost(getString(R.string.api_get_consultant_time));
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("consultant_id", consultant_id));

		try {
			// The body is form-encoded in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();

			httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// no response to parse
		if (result == null)
			return;

		try {
			// 取出响应成功的字符串
			JSONObject jsonObject = new JSONObject(result);
			
			// On 204, "type" gets the "data" array and "time" is null, and the screen is posted at
			// once. The code below still runs and reads class_type and class_time.
			if (jsonObject.getString("code").equals("204")) {
				i.putExtra("type", jsonObject.getJSONArray("data").toString());
				i.putExtra("time", (String) null);
				
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(i);
					}
				});
			}
			
			// The two arrays are kept as JSON text in fields as well as in the extras.
			classType = jsonObject.getJSONArray("class_type").toString();
			classTime = jsonObject.getJSONArray("class_time").toString();

			i.putExtra("type", classType);
			i.putExtra("time", classTime);
			
			runOnUiThread(new Runnable() {
				public void run() {
					startActivity(i);
				}
			});

		} catch (org.json.JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	// 用于登陆成功后在本地储存点赞和collect数据
		public void LikeCollect() {
			String result = null;
			HttpResponse httpResponse = null;

			// 创建httpPost.
			HttpPost httpPost = new HttpPost(getString(R.string.api_post_get_like_collect));
			SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("token", share.getString("access_token", "")));
			params.add(new BasicNameValuePair("id", share.getString("user_id", "")));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();

				httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					result = EntityUtils.toString(httpResponse.getEntity());
					// 取出响应成功的字符串
					JSONObject jsonObject = new JSONObject(result);

					// 204 gets the same network-error toast as a failed request and stores
					// nothing.
					if (jsonObject.getString("code").equals("204")) {

						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						return;
					}

					else if (jsonObject.getString("code").equals("205")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(MainPage_Activity.this, "您已在别处登录，请检查账号安全", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								SysApplication.getInstance().exit();
							}
						});
						return;
					}

					else {
						 SharedPreferences mySharedPreferences = getSharedPreferences("likeAndCollect",
						 Activity.MODE_PRIVATE);
						 SharedPreferences.Editor editor = mySharedPreferences.edit();
						 // The old entries are cleared first, so a 201 reply, which skips "data",
						 // leaves no stale like/collect list.
						 editor.clear();
						 
							if(!jsonObject.getString("code").equals("201")){
								editor.putString("data", jsonObject.getJSONArray("data").toString());
							}
						
						// The counts come from the first object of the "unRead" array, and a
						// missing one throws JSONException.
						JSONObject unread = jsonObject.getJSONArray("unRead").getJSONObject(0);
						editor.putString("unRead", unread.getString("unread_num"));
						editor.putString("unReply", unread.getString("unreplied_num"));
						// badge is written on this thread and read later on the UI thread, by the
						// runnable below and by the personal-info click.
						badge = unread.getString("unread_num");
						
						editor.commit();
						
						runOnUiThread(new Runnable() {
							public void run() {
								// A count of "0" hides the badge. Any other value is shown as its
								// text.
								if(badge.equals("0"))
									findViewById(R.id.menu_message_btn_badge).setVisibility(View.GONE);
								else
									((Button)findViewById(R.id.menu_message_btn_badge)).setText(badge);
							}
						});
						return;
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
					return;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}

			// Reached only after an exception, because every other path returns above.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		
		}

	// 搜索

	public void OnProgramClick(View v) {
		// Toggles the button's selected state and colour (white when chosen, grey when not), and
		// adds or removes its text in searchProgramTag.
		if (v.isSelected()) {
			v.setSelected(false);
			((Button) v).setTextColor(Color.parseColor("#a9a9a9"));
			searchProgramTag.remove(((Button) v).getText().toString());
		} else {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			searchProgramTag.add(((Button) v).getText().toString());

		}
	}

	public void OnConsultantCountryClick(View v) {
		if (v.isSelected()) {
			v.setSelected(false);
			((Button) v).setTextColor(Color.parseColor("#a9a9a9"));
			// The view's tag must parse as an int index into searchConsultantCountry. Selected
			// sets "1" and deselected sets "0".
			searchConsultantCountry[Integer.parseInt(v.getTag().toString())] = "0";
		} else {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			searchConsultantCountry[Integer.parseInt(v.getTag().toString())] = "1";
		}
	}

	public void OnConsultantMajorClick(View v) {
		if (v.isSelected()) {
			v.setSelected(false);
			((Button) v).setTextColor(Color.parseColor("#a9a9a9"));
			// Same toggle as the country buttons, into the major flags.
			searchConsultantMajor[Integer.parseInt(v.getTag().toString())] = "0";
		} else {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			searchConsultantMajor[Integer.parseInt(v.getTag().toString())] = "1";
		}
	}

	public void OnConsultantServiceClick(View v) {
		if (v.isSelected()) {
			v.setSelected(false);
			((Button) v).setTextColor(Color.parseColor("#a9a9a9"));
			// Same toggle, into the service flags.
			searchConsultantService[Integer.parseInt(v.getTag().toString())] = "0";
		} else {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			searchConsultantService[Integer.parseInt(v.getTag().toString())] = "1";
		}
	}

	/*** Search ***/
	public void searchProgramTagNetwork() {
		// Posts the chosen programme tags, and on success replaces the programme list with the
		// matches.
		String url = getString(R.string.api_post_search_program_tag);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String search = "";

		// Each tag is followed by "%", so tags A and B give "A%B%", in the panel's order.
		// An empty set sends an empty string.
		for (String temp : searchProgramTag) {
			search = search.concat(temp).concat("%");
		}

		params.add(new BasicNameValuePair("search", search));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

			// 若状态码为200 ok

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				HttpEntity entity = httpResponse.getEntity();
				String result = EntityUtils.toString(entity);
				// The matches replace the list, as a first page does.
				mPageProgram = 0;
				network(result);
				// The rows are rebuilt on the UI thread, so the list never shows them half rebuilt.
				runOnUiThread(new Runnable() {
					public void run() {
						programList();
						mProgramAdapter.notifyDataSetChanged();
					}
				});
				return;
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				return;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an encoding or I/O exception. Both status paths return earlier.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	public void searchConsultantTagNetwork() {
		HttpPost httpPost = new HttpPost(getString(R.string.api_post_search_consultant_tag));
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each group goes as one string of "0"/"1" flags, indexed as the buttons' tags.
		params.add(new BasicNameValuePair("tags_country", TextUtils.join("", searchConsultantCountry)));
		params.add(new BasicNameValuePair("tags_major", TextUtils.join("", searchConsultantMajor)));
		params.add(new BasicNameValuePair("tags_type", TextUtils.join("", searchConsultantService)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpPost);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Page 0 makes the matches replace the consultant array.
				mPageConsultant = 0;
				consultantNetwork(EntityUtils.toString(httpResponse.getEntity()));
				runOnUiThread(new Runnable() {
					public void run() {
						consultantList();
						mConsultantAdapter.notifyDataSetChanged();
					}
				});
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Shown after a non-200 status or any caught exception, since only the 200 path returns
		// early.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MainPage_Activity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

}
