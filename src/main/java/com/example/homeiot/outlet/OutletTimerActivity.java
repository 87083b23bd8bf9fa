/*
 * Shows the timer list for one device and lets the user add, edit, enable, disable and delete
 * timers. The list is loaded with a POST request, and each timer in the JSON response is turned
 * into display strings in five parallel lists. The inner adapter renders those lists by position.
 * Adding, editing and delete confirmation run in child activities started with request codes 1000,
 * 2000 and 3000. When one returns result 1001, onActivityResult reloads the list or sends the
 * delete. A successful enable toggle or delete also reloads the list.
 */
package com.example.homeiot.outlet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.RFdataDao;
import com.chinamobile.iot.onenet.db.domain.RFdata;
import com.example.homeiot.DeleteDialog;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插座定时
 *
 */
public class OutletTimerActivity extends Activity {


	/**
	 * Parallel per-timer lists: the same index in each list describes the same timer. getCount
	 * uses idList's size and getView indexes the other four, so all five must be cleared and
	 * appended together.
	 */
	private List<String> idList,timeList, weekList, stateList, enableList;
	private ListView listView1;
	private List<RFdata> rFdatas;
	private RFdataDao rFdataDao;
	private GetDeviceMessageForType getIconToStr;
	private RfdataListAdapter rfdataListAdapter;
	/**
	 * token is sent as the "token" header on every request in this class; deviceId and deviceType
	 * come from the launching intent.
	 */
	private String MasterIdAtPresent, flag, deviceId, deviceType, token,
			userAuthority;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_outlet_timer);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setEmptyView(findViewById(R.id.tv_noMessage));
		MasterIdAtPresent = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
		// Authority falls back to "2" and the token to an empty string when nothing is stored.
		userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		deviceType = intent.getStringExtra("deviceType");
		rFdataDao = new RFdataDao(this);
		getIconToStr = new GetDeviceMessageForType();
		stateList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		weekList = new ArrayList<String>();
		idList = new ArrayList<String>();
		enableList = new ArrayList<String>();
		// Binds an adapter over the still-empty lists, so the empty view shows until the first
		// response arrives.
		getRFdataListForDataBase();
		// 30 is sent as the num form field.
		getDeviceRFdataListHttp(deviceId, 30);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1000 (add) and 2000 (edit) only reload the list; 3000 is the delete dialog, whose
		// confirmation result 1001 triggers the delete request.
		if (requestCode == 1000 && resultCode == 1001) {
			getDeviceRFdataListHttp(deviceId, 30);
		} else if (requestCode == 2000 && resultCode == 1001) {
			getDeviceRFdataListHttp(deviceId, 30);
		}else if (requestCode == 3000 && resultCode == 1001) {
			// The dialog hands back the timer id under the same "sceneId" key it was launched
			// with.
			String timerId = data.getStringExtra("sceneId");
			delTimerHttp(timerId);
		}
	}

	public void getDeviceRFdataListHttp(String deviceId, int num) {
		To.log("getDeviceRFdataListHttp deviceId：" + deviceId);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Form body, e.g. "device_id=" + To.strNumToIntNum(deviceId) + "&num=30".
			params.setBodyEntity(new StringEntity("device_id="
					+ To.strNumToIntNum(deviceId) + "&num=" + num,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_get_timer_list, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取定时列表 result:" + result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An unparsable response returns silently, so the list keeps whatever it
						// showed before.
						if (codeObj == null) {
							return;
						}
						final String code = codeObj.optString("code");
						String msg = codeObj.optString("msg");
						To.log("idList.size()1:" + idList.size());
						if (code.equals("200")) {
							// Clearing and rebinding before the loop means an empty data array
							// still empties the screen.
							stateList.clear();
							timeList.clear();
							weekList.clear();
							idList.clear();
							enableList.clear();
							getRFdataListForDataBase(); // 列表为空时也刷新，删掉的最后一条不再显示
							try {
								JSONArray jsonarray = codeObj.getJSONArray("data");
								JSONObject dataObj,actionObj,condition1,value;
								String id,enable,state,w,W;
								int h,mi,level;
								// Walks the array backwards, so the server's last entry becomes
								// the first row.
								for (int index = jsonarray.length() - 1; index >= 0; index--) {
									dataObj = jsonarray.getJSONObject(index);
									id = dataObj.optString("id");
									To.log("id:" + id);
									enable = dataObj.optString("enable");
									// The action field is a string wrapped in one extra character
									// at each end, which is stripped before parsing. For example,
									// "[{"value":"1"}]" becomes {"value":"1"}.
									actionObj = new JSONObject(dataObj.optString("action").substring(1,dataObj.optString("action").length() - 1));
									state = actionObj.optString("value");
									// Most device types use value "1" for on and anything else for
									// off. Type 26211 uses level instead: above 910 is on, below
									// 90 is off, and otherwise level/10 is shown as a percentage,
									// e.g. 455 gives "开启：45%" through integer division.
									if (!deviceType.equals("26211")) { // 开关类设备：插座、机械手、冷暖灯
										if (state.equals("1")) { // 定时插座打开
											stateList.add("定时开");
										} else {
											stateList.add("定时关");
										}
									}else if (deviceType.equals("26211")) {
										level = actionObj.optInt("level");
										if (level > 910) {//定时插座打开
											stateList.add("定时开");
										} else if (level < 90) {//定时插座关闭
											stateList.add("定时关");
										} else {
											stateList.add("开启："+level/10+"%");
										}
									}

									// condition is unwrapped the same way, and only the first
									// element of its value array is read for hour, minute and
									// weekdays.
									condition1 = new JSONObject(dataObj.optString("condition").substring(1,dataObj.optString("condition").length() - 1));
									JSONArray valueArray = condition1.getJSONArray("value");
									value = valueArray.getJSONObject(0);
									h = value.optInt("h");
									mi = value.optInt("mi");
									w = value.optString("w");
									W = "星期：";
									// Each digit 0–6 in w becomes a weekday character, with 0 as
									// Sunday, and other characters are skipped. For example, "135"
									// gives "星期：一三五". Without a w key the timer is labelled as
									// one-shot.
									if (value.has("w")) {
										for (int i1 = 0; i1 < w.length(); i1++) {
											if (w.subSequence(i1, i1 + 1).equals("0")) {
												W = W + "日";
											}else if (w.subSequence(i1, i1 + 1).equals("1")) {
												W = W + "一";
											} else if (w.subSequence(i1, i1 + 1).equals("2")) {
												W = W + "二";
											} else if (w.subSequence(i1, i1 + 1).equals("3")) {
												W = W + "三";
											} else if (w.subSequence(i1, i1 + 1).equals("4")) {
												W = W + "四";
											} else if (w.subSequence(i1, i1 + 1).equals("5")) {
												W = W + "五";
											} else if (w.subSequence(i1, i1 + 1).equals("6")) {
												W = W + "六";
											}
										}
									} else {
										W = "星期：单次";
									}
									idList.add(id);
									enableList.add(enable);
									// Zero-pads both parts, e.g. h=7, mi=5 gives "07:05".
									timeList.add(getDateFormat(h) + ":"
											+ getDateFormat(mi));
									weekList.add(W);
									// Rebinds after every appended timer, so the rows added so far
									// are already on screen.
									getRFdataListForDataBase();
									To.log("idList.size():" + idList.size());
								}
							} catch (JSONException e) {
								// Rows parsed before the failing entry stay displayed, because the
								// adapter was rebound after each of them.
								e.printStackTrace();
								To.tos(getApplication(),"获取定时列表json错误！");
							}
						} else {
							To.tos(getApplication(), "获取定时列表错误！"+ msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplication(), "获取定时列表网络失败");
					}

				});
	}

	private void getRFdataListForDataBase() {
		rfdataListAdapter = new RfdataListAdapter();
		listView1.setAdapter(rfdataListAdapter);
	}

	/**
	 * Reads the activity's parallel lists directly by position; getItem and getItemId carry no
	 * data.
	 */
	class RfdataListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return idList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			// Reuses convertView when given. Every field, including the checkbox state, is reset
			// on each bind so a recycled row shows nothing from its previous timer.
			if (convertView == null) {
				view = View.inflate(OutletTimerActivity.this,
						R.layout.listview_item_outlet_timer, null);
			} else {
				view = convertView;
			}
			LinearLayout ll_timer = (LinearLayout) view
					.findViewById(R.id.ll_user);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_week = (TextView) view.findViewById(R.id.tv_week);
			TextView tv_way = (TextView) view.findViewById(R.id.tv_authority);
			final CheckBox cb_on_off = (CheckBox) view
					.findViewById(R.id.cb_on_off);
			iv_icon.setBackgroundResource(R.drawable.time);
			String state = stateList.get(position);
			tv_time.setText(timeList.get(position));
			tv_week.setText(weekList.get(position));
			tv_way.setText(state);
			final String s = idList.get(position);
			To.log("enable:" + enableList.get(position));
			// Only the enable string "1" counts as enabled; any other value leaves the box
			// unchecked.
			if (enableList.get(position).equals("1")) {
				cb_on_off.setChecked(true);
			} else {
				cb_on_off.setChecked(false);
			}
			// Tapping a row opens the settings screen in edit mode with the row's display strings.
			// Request code 2000 makes a 1001 result reload the list.
			ll_timer.setOnClickListener(new OnClickListener() {// 编辑
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(
									OutletTimerActivity.this,
									OutletTimerSettingActivity.class);
							intent.putExtra("flag", "edit");
							intent.putExtra("deviceId", deviceId);
							intent.putExtra("deviceType", deviceType);
							intent.putExtra("timerId", idList.get(position));
							intent.putExtra("timer", timeList.get(position));
							intent.putExtra("week", weekList.get(position));
							intent.putExtra("state", stateList.get(position));
							startActivityForResult(intent, 2000);
						}

					});

			ll_timer.setOnLongClickListener(new OnLongClickListener() {// 删除

						@Override
						public boolean onLongClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(OutletTimerActivity.this
									.getApplicationContext(), DeleteDialog.class);
							intent.putExtra("flag", "del");
							intent.putExtra("message", "是否确认删除该定时！");
							intent.putExtra("sceneId", idList.get(position));
							startActivityForResult(intent, 3000);
							// Returning true consumes the long press, so the row's click listener
							// does not also fire.
							return true;
						}

					});

			// A click listener rather than a checked-change listener, so the setChecked calls made
			// while binding send no request.
			cb_on_off.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// By the time onClick runs the box has already toggled, so isChecked is the
					// state the user chose.
					if (cb_on_off.isChecked()) {
						To.tos(getApplicationContext(), "启用");
						editTimerHttp(idList.get(position), 1);
					} else {
						To.tos(getApplicationContext(), "停用");
						editTimerHttp(idList.get(position), 0);
					}
				}
			});
			return view;
		}
	}

	// 启用/停用定时任务
	public void editTimerHttp(String id, int enable) {
		// Posts "id=<id>&enable=<0 or 1>" with the id sent unconverted, and reloads the list on
		// code 200.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8); 
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("id=" + id + "&enable="
					+ enable, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_edit_timer, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.tos2(getApplicationContext(),"修改定时:" + result);
						try {
							// A non-JSON reply is only logged; the checkbox keeps its toggled
							// state until the next reload.
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplication(), "修改定时成功");
								getDeviceRFdataListHttp(deviceId, 30);
							} else {
								To.tos(getApplicationContext(), "修改定时失败：" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改定时网络失败");
					}

				});
	}

	// 删除定时
	public void delTimerHttp(String id) {
		// Unlike the enable request, the id here goes through To.strNumToIntNum before sending.
		To.log("getDeviceRFdataListHttp deviceId：" + deviceId + " id:"
				+ id);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("id="
					+ To.strNumToIntNum(id), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_delete_timer, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除定时 result:" + result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (codeObj == null) {
							return;
						}
						String code = codeObj.optString("code");
						String msg = codeObj.optString("msg");
						if (code.equals("200")) {
							To.tos(getApplication(), "删除定时成功");
							// The list is reloaded from the server instead of removing the row
							// locally, so the parallel lists stay consistent.
							getDeviceRFdataListHttp(deviceId, 30);
						} else {
							To.tos(getApplication(), "删除定时失败！"
									+ msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplication(), "删除定时网络失败");
					}

				});
	}
	
	/**
	 * 将时间补零为两位
	 */
	public String getDateFormat(int time) {
		String date = time + "";
		// Pads only values below 10, e.g. 5 gives "05" and 12 stays "12".
		if (time < 10) {
			date = "0" + time;
		}
		return date;
	}

	// 定时手动设置
	public void settingOnClick(View view) {
		// Opens the settings screen in add mode with only the device id and type. Request code
		// 1000 makes a 1001 result reload the list.
		Intent intent = new Intent();
		intent.setClass(OutletTimerActivity.this,
				OutletTimerSettingActivity.class);
		intent.putExtra("flag", "add");
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceType", deviceType);
		startActivityForResult(intent, 1000);
	}

	// 返回
	public void back(View view) {
		// Closes this screen without setting a result.
		finish();
	}
}
