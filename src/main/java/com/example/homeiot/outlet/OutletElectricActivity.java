/*
 * Shows the electricity history of one outlet as a bar chart, either per day (from the previous
 * month up to today) or per month (from January of the previous year up to now). onCreate reads
 * the device id from the launching Intent and the user token from preferences, works out the date
 * range and starts the first daily request. The day and month buttons repeat the request with
 * other ranges. getelectricLogHttp posts a form body with a token header; when the reply code is
 * "200", its callback builds BarData through getBarData and draws it through showBarChart. The
 * label string passed along with each request also selects which JSON field becomes the x-axis
 * label.
 */
package com.example.homeiot.outlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnChartValueSelectedListener so showBarChart can register this activity as the
 * chart's tap listener; both callbacks are empty, so tapping a bar runs no extra code here.
 */
public class OutletElectricActivity extends Activity implements
		OnChartValueSelectedListener {
	private long outletId;
	private BarData mBarData;

	private BarChart mBarChart;

	private String mac;
	private String devid;
	private String masterId;
	private String titleName;
	private String token;
	private String outName;
	TextView tv_setting;
	TextView tv_titlename;
	ListView lv_rfdata_list;
	private View popupView;
	private PopupWindow menuWindow;
	private PopupWindow mPopupWindow;
	private boolean menu_display = false;

	private Thread mThread = null;

	private DeviceDao deviceDao;
	private List<Device> devices;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;

	private int electric = 0;
	private int power = 0;
	private int total_electric = 0;

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	private String deviceType;
	private String deviceName;
	private String deviceId;
	/**
	 * Registered in onCreate with a filter for a single action string, and unregistered in
	 * onDestroy.
	 */
	private MsgReceiver msgReceiver;// 极光推送

	/******* 时间控制 *****/
	private String flag;
	/**
	 * Current date parts as strings from getTime.getNowTime, plus the start of the daily range;
	 * they are set once in onCreate, so a screen left open past midnight keeps querying the
	 * earlier dates.
	 */
	String day, month, year;
	int maxDay;
	String starMonth, starYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_outlet_electric_list);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		lv_rfdata_list = (ListView) findViewById(R.id.lv_device_list);
		tv_setting.setVisibility(View.GONE);
		tv_titlename.setText("历史电量");
		mBarChart = (BarChart) findViewById(R.id.chart1);
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog,
				null);
		// The focusable wait popup is built once and reused; the success callback dismisses it.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		/****** 获取广播信息 ******/
		msgReceiver = new MsgReceiver();//极光推送
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");//极光推送
		// Must stay paired with unregisterReceiver in onDestroy; a receiver left registered when
		// the activity is destroyed is leaked.
		registerReceiver(msgReceiver, intentFilter);

		masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		// Read once here and sent as the "token" header of each history request.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();

		deviceKeyDao = new DeviceKeyDao(this);

		deviceKeys = new ArrayList<DeviceKey>();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// The device id arrives as a string and is converted with To.strNumToIntNum only when the
		// request body is built.
		deviceId = intent.getStringExtra("deviceId");

		year = getTime.getNowTime("yyyy");
		month = getTime.getNowTime("MM");
		day = getTime.getNowTime("dd");
		maxDay = getTime.getMaxDayByYearMonth(
				To.strNumToIntNum(year),
				To.strNumToIntNum(month));
		starYear = year;
		starMonth = month ;
		// The daily range starts on the first day of the previous month: a month value of 5 gives
		// starMonth "4" in the same year, while month 1 rolls back to "12" of the previous year.
		// starMonth is built from an int, so it has no leading zero, unlike month from getNowTime.
		if(To.strNumToIntNum(month)-1<1){//判断月份是否大于1
			starYear = (To.strNumToIntNum(year) - 1)+""; // 年少一年
			starMonth="12";
		}else {
			starMonth = (To.strNumToIntNum(month) - 1)+"";
		}
		// The first load is the daily view, using the same arguments as dayOnClick: page 1, type
		// 1, from the first of the previous month to today.
		getelectricLogHttp(deviceId, 1, 1, starYear + "-" + starMonth + "-01", year + "-" + month + "-" + day, "每日电量");
	}

	/**
	 * Button handler for the daily view; the label "每日电量" is also the mode key that getBarData
	 * checks, so both strings must match exactly.
	 */
	public void dayOnClick(View view) {
		To.tos(getApplicationContext(), "每日电量");
		getelectricLogHttp(deviceId, 1, 1, starYear + "-" + starMonth + "-01", year + "-" + month + "-" + day, "每日电量");
	}

	public void monthOnClick(View view) {
		To.tos(getApplicationContext(), "每月电量");
		// Type 2 asks for monthly totals from January of the previous year to the current month;
		// for a year value Y the start is "(Y-1)-01" and the end is "Y-MM", with no day part.
		getelectricLogHttp(deviceId, 1, 2, (To.strNumToIntNum(year) - 1) + "-01", year + "-" + month, "每月电量");
	}

	// 获取时间间隔
	public static int getTimeInterval(String data){
		// Returns the seconds from now until the given "yyyy-MM-dd HH:mm:ss" time: positive for a
		// future time, negative for a past one (for example, 90 for a time 90 seconds ahead); a
		// string that fails to parse yields 0.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime  = new Date();//总是得到系统当前时间
		Date beginTime = null;
		int timeInteval = 0;
		try {
			beginTime = dateFormat.parse(data);
			// The division runs on the long difference before the int cast, so leftover
			// milliseconds are truncated toward zero.
			timeInteval = (int) ((beginTime.getTime() - currentTime.getTime()) / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeInteval;
	}

	/**
	 * 显示总电量柱状图
	 */
	private void showBarChart(BarChart chart, BarData data,int leng) {
		// Data is set first because the visible-range and scroll calls below work on the loaded
		// entries.
		chart.setData(data);
		chart.setDrawBorders(false); //
		chart.setDescription("");// 数据描述
		// 如果没有数据的时候，会显示这个，类似listview的emtpyview
		chart.setNoDataTextDescription("You need to provide data for the chart.");
		chart.setOnChartValueSelectedListener(this);// 点击事件
		chart.setDrawGridBackground(false); // 是否显示表格颜色
		chart.setGridBackgroundColor(0x70FFFFFF); // 表格的的颜色，在这里是是给颜色设置一个透明度
		chart.setTouchEnabled(true); // 设置是否可以触摸
		chart.setDragEnabled(true);
		chart.setScaleEnabled(false);

		chart.setDrawBorders(false); //
		chart.setPinchZoom(false);// 如果设置为true ，x轴和Y轴能同时缩放。 默认是false，x轴和y轴能单独缩放
		chart.setScaleMinima(1f, 1f);// 主要设置缩小后x轴和y轴的刻度
		// Refreshing with an identity matrix resets any zoom or pan left from the previous
		// dataset, so switching between the daily and monthly views starts unscaled.
		chart.getViewPortHandler().refresh(new Matrix(), chart, true);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			chart.setVisibleXRangeMaximum(10);// 竖屏设置成10 ， 这个方法必须设置在setData这个方法后面
		} else {
			chart.setVisibleXRangeMaximum(18);// 横屏设置成18 ，
		}

		// Scrolls toward the newest bars: with 31 entries the view's left edge moves to x index
		// 26. With five or fewer entries the view stays at the start.
		if(leng>5){
			chart.moveViewToX(leng - 5);
		}

		chart.setDrawBarShadow(false);//false为不画阴影
		XAxis xAxis = chart.getXAxis(); //x坐标轴
		xAxis.setEnabled(true); // 设置轴启用或禁用 如果禁用以下的设置全部不生效
		xAxis.setDrawAxisLine(false); // 是否绘制轴线
		xAxis.setDrawGridLines(false);  // 设置x轴上每个点对应的线
		 xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴在底部显示
		xAxis.setTextSize(10);
		// Skipping no labels draws a label under every bar.
		xAxis.setLabelsToSkip(0);

		YAxis leftAxis = chart.getAxisLeft(); // 左边Y轴
		leftAxis.setDrawAxisLine(false); // 是否绘制轴线
		leftAxis.setDrawGridLines(false);  // 设置y轴上每个点对应的线

		YAxis rightAxis = chart.getAxisRight();// 最右边那条线
		rightAxis.setDrawAxisLine(false); // 是否绘制轴线

		Legend mLegend = chart.getLegend();
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(12f);
		mLegend.setTextColor(Color.BLACK);
		// The X animation runs for 2500 ms and the Y animation for 2000 ms each time data is
		// shown.
		chart.animateXY(2500, 2000);// 设置动画 参数：x轴和y轴的动画时长

	}

	/**
	 * 总电量数据
	 */
	private BarData getBarData(JSONArray jsonarray, String timeStr) {
		ArrayList<String> xValues = new ArrayList<String>();// x轴上面的值
		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>(); // y轴上面的值
		int jsonarrayLength = jsonarray.length();// 获取到数组的长度
		for (int i = 0; i < jsonarrayLength; i++) {
			try {
				JSONObject dataObj = jsonarray.getJSONObject(i);
				// timeStr selects the label source. Daily rows use add_time with its first five
				// characters dropped, so a "yyyy-MM-dd" value becomes "MM-dd"; any other label
				// uses the month field as it is.
				if(timeStr.equals("每日电量")){
					String time= (dataObj.optString("add_time"));
					xValues.add(time.substring(5));
				}else{
					String time= (dataObj.optString("month"));
					xValues.add(time);
				}
				// electric is rounded half-up to two decimals, so 3.456 becomes 3.46; the
				// BigDecimal is built from the float's binary value, so values very close to a
				// half can round either way.
				float f = (float) (dataObj.optDouble("electric"));
				BigDecimal b = new BigDecimal(f);
				float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				To.log("electric:" + f1);
				// The bar's x index is the array position i, which keeps it aligned with the label
				// added to xValues at the same position.
				yValues.add(new BarEntry(f1, i));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// y轴的数据集合
		BarDataSet barDataSet = new BarDataSet(yValues, timeStr);
		barDataSet.setColor(Color.rgb(114, 188, 223));

		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet);// 添加一组数据

		barDataSet.setValueTextSize(10);

		//小数点保留两位数
		final DecimalFormat df = new DecimalFormat("0.00");

		// Draws each bar's value label with two decimals, so 3.5 is shown as 3.50.
		barDataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				return df.format(value);
			}
		});

		// BarData pairs the x labels with the single data set.
		BarData mbarData = new BarData(xValues, barDataSet);
		return mbarData;
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void settingOnClick(View view) {
	}


	/**
	 * Builds a JSON command string with cmd "edit" and the given type, devid, value and ch fields,
	 * then logs it; if a JSONException occurs, the result holds only the fields put before it.
	 */
	private String sendCMDedit(int type, int devid, int value, int ch) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", value);
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = jsonObject.toString();
		To.log("发送给主机的devid:" + devid + " " + json);
		return json;
	}

	/**
	 * 获取历史电量
	 */
	public void getelectricLogHttp(String deviceId, int page, int type, String time1, String time2, final String timeStr) {
		// The body is a hand-built form string in UTF-8 with device_id, page, type, start and end;
		// the values are joined without URL-encoding.
		RequestParams params = new RequestParams("UTF-8");
		HttpUtils http = new HttpUtils();
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id=" + To.strNumToIntNum(deviceId) + "&page=" + page + "&type=" + type + "&start=" + time1 + "&end=" + time2, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_outlet_get_electric_log, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Shows the raw response text on every successful reply, before parsing.
						To.tos2(getApplicationContext(), "获取历史电量:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							// Only the string code "200" draws the chart; any other code shows msg
							// in a toast and leaves the previous chart in place.
							if (code.equals("200")) {
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								mBarData = getBarData(jsonarray, timeStr);
								// Passes the array length so showBarChart can scroll to the last
								// entries.
								showBarChart(mBarChart, mBarData,jsonarrayLength);
							} else {
								To.tos(getApplicationContext(), "获取历史电量失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast; the chart keeps its current data.
						To.tos(getApplicationContext(), "获取历史电量网络失败");
					}
				});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Receives broadcasts with the action registered in onCreate and reads their "flag" extra.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String infoString = intent.getStringExtra("flag");
			infoString.equals("jiguangtuisong-contorlActivity-s");
		}
	}


	public void refreshUI() {
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(msgReceiver);
	}
}
