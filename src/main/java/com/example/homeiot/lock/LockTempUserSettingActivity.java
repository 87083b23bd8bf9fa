/*
 * Runs the screen that creates or edits a temporary user on a door lock, with three digit-password
 * slots, three fingerprint slots, three IC-card slots, a daily time window, repeat weekdays, a
 * date range and a notify phone. With flag "addTempUser" it asks the server for a new lock user at
 * once and keeps the returned id in lockUserId. With "updateTempUser" it fills the fields from
 * intent extras and the valid_date JSON, then fetches which slots are set. Each setting is edited
 * in a child activity started for a result, and onActivityResult maps each request code back onto
 * the shared String fields and their TextViews. Saving goes through settingOnClick, or through
 * updateBack on back, which sends passwordCMD and timeJson to the server.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.scene.TimerSettingActivity;
import com.example.homeiot.settings.UserManageActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	门锁临时用户设置
 */
public class LockTempUserSettingActivity extends Activity{

	private ImageView iv_icon;
	/**
	 * Each slot label shows its matching field, so a field and its label are written together
	 * wherever a slot changes.
	 */
	private TextView tv_setting,tv_name,
					tv_pwd1,tv_pwd2,tv_pwd3,
					tv_finger1,tv_finger2,tv_finger3,
					tv_ic1,tv_ic2,tv_ic3,
					tv_phone,tv_beginTime,tv_endTime,tv_week,tv_date;
	/**
	 * flag picks the add or update path in onCreate, settingOnClick and updateBack; id is the
	 * server record id of the lock user and is only read from the intent on the update path.
	 */
	private String flag,id;
	//标题栏，名称，密码数量，剩余密码数量，用户名称，通知手机号
	private String  name="用户名称",pwd1="未添加",pwd2="未添加",pwd3="未添加",
					finger1="未添加",finger2="未添加",finger3="未添加",
					ic1="未添加",ic2="未添加",ic3="未添加", 
					phone,beginDate="",endDate="";
	/**
	 * Date parts kept as plain numbers with a 1-based month; timeJson sends these numbers, not the
	 * beginDate and endDate strings.
	 */
	private int tempBeginYear,tempBeginMonth,tempBeginDay,
				tempEndYear,tempEndMonth,tempEndDay;
	/**
	 * Times are kept as strings, from 00:00 to 23:59 by default; week1 is a string of weekday
	 * digits 0 to 6 and defaults to all seven days, and week is only written by the 6001 result
	 * branch.
	 */
	private String beginmHour="00",beginmMinute="00",week,
					endmMinute="59",endmHour="23",week1 = "0123456";
	private Calendar mDate;
	/**
	 * Sent as the type field of every add and update request.
	 */
	private int userTypeInt=3;
	private DeviceDao deviceDao;
	private List<Device> devices;
	/**
	 * Read from preferences; used for the local device lookup and as master_id in delete commands.
	 */
	private String MasterIdAtPresent;
	private String devid;
	private String token;
	/**
	 * -1 means no lock user exists yet; every slot click handler and settingOnClick refuse to go
	 * on while it is -1. It is set from the create response or from the g_userid extra.
	 */
	private int lockUserId=-1;
	/**
	 * Wait dialog shown before add, update and delete requests and dismissed in their callbacks;
	 * the last constructor argument makes it focusable.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Both flags are forced to 1 in settingOnClick; the update request sent from updateBack uses
	 * whatever values they hold at that moment.
	 */
	private int is_push_message=0,is_push_phone=0;
	private String userType,deviceId;
	private String m_userid="",valid_date;
	private CheckBox cb_pwd1;
	private LockUserManageSettingActivity.MsgReceiver msgReceiver;
	/**
	 * users and finger_users are comma-separated lists that are sent with every add or update.
	 * updateSetting is the nine-character slot string from getUserInfoHttp; it stays empty on the
	 * add path, so it never equals the slot string that updateBack builds.
	 */
	String users="",finger_users="",updateSetting="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置状态栏颜色
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_lock_tempuser_setting);
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pwd1 = (TextView) findViewById(R.id.tv_pwd1);
		tv_pwd2 = (TextView) findViewById(R.id.tv_pwd2);
		tv_pwd3 = (TextView) findViewById(R.id.tv_pwd3);
		cb_pwd1 = (CheckBox) findViewById(R.id.cb_pwd1);
		tv_finger1 = (TextView) findViewById(R.id.tv_finger1);
		tv_finger2 = (TextView) findViewById(R.id.tv_finger2);
		tv_finger3 = (TextView) findViewById(R.id.tv_finger3);
		tv_ic1 = (TextView) findViewById(R.id.tv_ic1);
		tv_ic2 = (TextView) findViewById(R.id.tv_ic2);
		tv_ic3 = (TextView) findViewById(R.id.tv_ic3);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_beginTime = (TextView) findViewById(R.id.tv_beginTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		
		// The stored login mobile becomes the default notify phone; the token is sent as a header
		// on every request this screen makes.
		phone = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");
		token = PrefUtils.getString(getApplication(),"is_user_token", "");
		
		// One popup instance is reused for every request, so only one wait dialog exists at a
		// time.
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		MasterIdAtPresent = PrefUtils.getString(getApplicationContext(),"is_masterid_atpresent","");
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		deviceId=intent.getStringExtra("deviceId");
		devices=new ArrayList<Device>();
		deviceDao=new DeviceDao(this);
		// Looks up local device rows for the current master id, the fixed type "25911" and this
		// deviceId. devid is taken from the first match and stays null if there is none.
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, "25911", deviceId));
		if (devices.size()>0) {
			devid=devices.get(0).getDevid();
		}
		// Default date range is the first day of the current month to the first day of the next
		// month. Calendar.MONTH is 0-based, hence the +1. For month 5 of year Y this gives Y-5-1
		// to Y-6-1, and for month 12 it rolls over to (Y+1)-1-1.
		mDate = Calendar.getInstance();
		tempBeginYear = mDate.get(Calendar.YEAR);
		tempBeginMonth=mDate.get(Calendar.MONTH)+1;
		To.log("tempBeginMonth:"+tempBeginMonth);
		tempBeginDay = 1;
		if (tempBeginMonth==12) {
			tempEndYear = tempBeginYear+1;
			tempEndMonth = 1;
			tempEndDay = 1;
		}
		else {
			tempEndYear = tempBeginYear;
			tempEndMonth = tempBeginMonth+1;
			tempEndDay = 1;
		}
		
		// The add path creates the server-side user right away, so lockUserId exists before any
		// slot can be edited. It then shows the default time window and date range.
		if (flag.equals("addTempUser")) {
			userType="temp";
			creatUserHttp(To.strNumToIntNum(deviceId), userType,token);
			tv_beginTime.setText(beginmHour+":"+beginmMinute+" 至 "+endmHour+":"+endmMinute);
			beginDate=tempBeginYear+"-"+tempBeginMonth+"-"+tempBeginDay;
			endDate=tempEndYear+"-"+tempEndMonth+"-"+tempEndDay;
			tv_date.setText(beginDate+" 至 "+endDate);
			
		}
		else if (flag.equals("updateTempUser"))
		{
			// On the update path is_push_message comes from the "is_push" extra and is_push_phone
			// from "is_message". They are passed back in the same positions to the add and update
			// requests, so each value returns to the field it came from.
			id=intent.getStringExtra("id");
			name=intent.getStringExtra("name");
			lockUserId=To.strNumToIntNum(intent.getStringExtra("g_userid"));
			name=intent.getStringExtra("name");
			tv_name.setText(name+" (成员 ID:"+lockUserId+")");
			valid_date=intent.getStringExtra("valid_date");
			is_push_message=To.strNumToIntNum(intent.getStringExtra("is_push"));
			is_push_phone=To.strNumToIntNum(intent.getStringExtra("is_message"));
			To.log("valid_date："+valid_date+" is_push_phone:"+is_push_phone+" id:"+id);
			tv_setting.setText("修改");
			// Only the label is masked here; pwd1 itself stays 未添加 until the getUserInfoHttp
			// response marks it.
			tv_pwd1.setText("******");
			// valid_date is parsed first so that the time and date labels are filled before the
			// slot request returns.
			timeStrToKj(valid_date);
			getUserInfoHttp(To.strNumToIntNum(deviceId), To.strNumToIntNum(id));
		}
		initData();
	}
	
	/**
	 * 数字小于10时补0后转换为String
	 * */
	public String getDateFormat(int time) {
		String date=time+"";
		if (time<10) {
			date="0"+date;
		}
		return date;
	}
	
	/**
	 * 只有一位时补0
	 * */
	public String getDateFormat(String time) {
		if (time.length()==1) {
			time="0"+time;
		}
		return time;
	}
	
	/**
	 * 转换时间
	 * */
	public void timeStrToKj(String valid_date){
		
		try {
			JSONObject object=new JSONObject(valid_date);
			JSONArray jsonarray=object.getJSONArray("valid_date");
			int jsonarrayLength=jsonarray.length();
			if (jsonarrayLength>1) {
				JSONObject timeObj=jsonarray.getJSONObject(0);
				week1=timeObj.optString("w");
				String wk2=getWeek(week1);
				tv_week.setText(wk2);
				beginmHour=getDateFormat(timeObj.optString("h"));
				beginmMinute=getDateFormat(timeObj.optString("mi"));
				tempBeginYear= To.strNumToIntNum(timeObj.optString("y"));
				tempBeginMonth=To.strNumToIntNum((timeObj.optString("mo")));
				tempBeginDay=To.strNumToIntNum((timeObj.optString("d")));
				
				timeObj=jsonarray.getJSONObject(1);
				endmHour=getDateFormat(timeObj.optString("h"));
				endmMinute=getDateFormat(timeObj.optString("mi"));
				tempEndYear= To.strNumToIntNum(timeObj.optString("y"));
				tempEndMonth=To.strNumToIntNum((timeObj.optString("mo")));
				tempEndDay=To.strNumToIntNum((timeObj.optString("d")));
				// If begin and end fall on the same date and the end time is before the start, the
				// end is reset to 23:59. For example, a begin of 18:30 and an end of 08:00 become
				// 18:30 to 23:59.
				if (tempBeginYear==tempEndYear&&tempBeginMonth==tempEndMonth&&tempBeginDay==tempEndDay) {
					To.log("年月日相同");
					if (To.strNumToIntNum(beginmHour)>To.strNumToIntNum(endmHour)||
							(To.strNumToIntNum(beginmHour)==To.strNumToIntNum(endmHour)&&To.strNumToIntNum(beginmMinute)>To.strNumToIntNum(endmMinute))) {
						endmHour="23";
						endmMinute="59";
					}
				}
				tv_beginTime.setText(beginmHour+":"+beginmMinute+" 至 "+endmHour+":"+endmMinute);
				beginDate=tempBeginYear+"-"+tempBeginMonth+"-"+tempBeginDay;
				endDate=tempEndYear+"-"+tempEndMonth+"-"+tempEndDay;
				tv_date.setText(beginDate+" 至 "+endDate);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initData(){
		tv_phone.setText(phone);
		// The checkbox is shown but cannot be toggled by the user.
		cb_pwd1.setEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires result code 1001; any other result, or an unlisted request code,
		// leaves the screen unchanged.
		if (requestCode==1000&&resultCode==1001) {
			name=data.getStringExtra("name");
			tv_name.setText(name+" (成员 ID:"+lockUserId+")");
		}
		else if (requestCode==2000&&resultCode==1001) {
			// Digit slots are marked set on any 1001 result, without reading extras; slot 1 uses
			// request 2000, and slots 2 and 3 use 2002 and 2003.
			pwd1="已添加";
			tv_pwd1.setText(pwd1);
		}
		else if (requestCode==2002&&resultCode==1001) {
			pwd2="已添加";
			tv_pwd2.setText(pwd2);
		}
		else if (requestCode==2003&&resultCode==1001) {
			pwd3="已添加";
			tv_pwd3.setText(pwd3);
		}
		else if (requestCode==3001&&resultCode==1001) {
			// A fingerprint or IC learning result only counts when its learn extra equals 学习成功;
			// any other value leaves the slot as it was.
			if (data.getStringExtra("learn").equals("学习成功")) {
				finger1="已添加";
				tv_finger1.setText(finger1);
			}
		}
		else if (requestCode==3002&&resultCode==1001) {
			if (data.getStringExtra("learn").equals("学习成功")) {
				finger2="已添加";
				tv_finger2.setText(finger2);
			}
		}
		else if (requestCode==3003&&resultCode==1001) {
			if (data.getStringExtra("learn").equals("学习成功")) {
				finger3="已添加";
				tv_finger3.setText(finger3);
			}
		}
		else if (requestCode==4001&&resultCode==1001) {
			if (data.getStringExtra("learn").equals("学习成功")) {
				ic1="已添加";
				tv_ic1.setText(ic1);
			}
		}
		else if (requestCode==4002&&resultCode==1001) {
			if (data.getStringExtra("learn").equals("学习成功")) {
				ic2="已添加";
				tv_ic2.setText(ic2);
			}
		}
		else if (requestCode==4003&&resultCode==1001) {
			if (data.getStringExtra("learn").equals("学习成功")) {
				ic3="已添加";
				tv_ic3.setText(ic3);
			}
		}
		else if (requestCode==5000&&resultCode==1001) {
			// The deletion child returns the slot name as flag, which hides the field of the same
			// name here. The name is mapped to slot index 1, 2 or 3 and type fingerprints, iccard
			// or digit. The slot is only cleared once delPasswordHttp gets code 200.
			String flag=data.getStringExtra("flag");
			if (flag.equals("finger1")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 1, "fingerprints"), "25911", flag);
			}
			else if (flag.equals("finger2")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 2, "fingerprints"), "25911", flag);
			}
			else if (flag.equals("finger3")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 3, "fingerprints"), "25911", flag);
			}
			else if (flag.equals("ic1")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 1, "iccard"), "25911", flag);
			}
			else if (flag.equals("ic2")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 2, "iccard"), "25911", flag);
			}
			else if (flag.equals("ic3")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 3, "iccard"), "25911", flag);
			}
			else if (flag.equals("pwd1")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 1, "digit"), "25911", flag);
			}
			else if (flag.equals("pwd2")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 2, "digit"), "25911", flag);
			}
			else if (flag.equals("pwd3")) {
				delPasswordHttp(MasterIdAtPresent,jsonStr(To.strNumToIntNum(devid), lockUserId, 3, "digit"), "25911", flag);
			}
		}
		else if (requestCode==6001&&resultCode==1001) {
			// The time screen returns JSON with keys H, MI, H2 and MI2 for the window, W for the
			// weekday digits (kept in week1 and sent by timeJson) and W2 for the display text.
			String jsontime=data.getStringExtra("timedata");
			To.log("jsontime:"+jsontime);
			try {
				JSONObject dataObj=new JSONObject(jsontime);
				beginmHour=dataObj.optString("H");
				beginmMinute=dataObj.optString("MI");
				endmHour=dataObj.optString("H2");
				endmMinute=dataObj.optString("MI2");
				String w2=dataObj.optString("W2");
				week1=dataObj.optString("W");
				tv_beginTime.setText(beginmHour+":"+beginmMinute+" 至 "+endmHour+":"+endmMinute);
				week="重复星期："+w2;
				tv_week.setText(w2);
				
				JSONArray arrayvalue=new JSONArray();
				JSONObject jsonvalue=new JSONObject();
				jsonvalue.put("w", week);
				arrayvalue.put(jsonvalue);
				
				jsonvalue.put("w", week);
				arrayvalue.put(jsonvalue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if ((requestCode==6002||requestCode==6003)&&resultCode==1001) {
			// 6002 replaces the begin time and 6003 the end time; both refresh the combined label.
			// Values are stored as returned, with no padding.
			if (requestCode==6002) {
				beginmHour=data.getStringExtra("mHour");
				beginmMinute=data.getStringExtra("mMinute");
			} else {
				endmHour=data.getStringExtra("mHour");
				endmMinute=data.getStringExtra("mMinute");
			}
			tv_beginTime.setText(beginmHour+":"+beginmMinute+" 至 "+endmHour+":"+endmMinute);
		}
		else if (requestCode==7000&&resultCode==1001) {
			// The display strings and the numeric parts are both taken from the extras; only the
			// numeric parts reach timeJson.
			beginDate=data.getStringExtra("beginDate");
			endDate=data.getStringExtra("endDate");
			tv_date.setText(beginDate+" 至 "+endDate);
			tempBeginYear=To.strNumToIntNum(data.getStringExtra("tempBeginYear"));
			tempBeginMonth=To.strNumToIntNum(data.getStringExtra("tempBeginMonth"));
			tempBeginDay=To.strNumToIntNum(data.getStringExtra("tempBeginDay"));
			tempEndYear=To.strNumToIntNum(data.getStringExtra("tempEndYear"));
			tempEndMonth=To.strNumToIntNum(data.getStringExtra("tempEndMonth"));
			tempEndDay=To.strNumToIntNum(data.getStringExtra("tempEndDay"));

		}
		else if (requestCode==8000&&resultCode==1001) {
			// NameDialogActivity returns the edited text under "name", so the same key carries the
			// phone here.
			phone=data.getStringExtra("name");
			tv_phone.setText(phone);
		}
		else if (requestCode==9000&&resultCode==1001) {
			// 9000 replaces the users list and 9200 the finger_users list; either one is sent with
			// the next add or update.
			users=data.getStringExtra("users");
		}
		else if (requestCode==9200&&resultCode==1001) {
			finger_users=data.getStringExtra("users");
		}

		
	}
	
	/**
	 * 获取时间格式
	 * */
	public String timeJson(){
		// Returns "" if building the JSON fails.
		String time="";
		try {
			// Builds [begin, end] with the same keys that timeStrToKj reads, so a saved window
			// comes back in the same shape. Both entries carry the same week1, and hours and
			// minutes are sent as numbers.
			JSONArray arrayvalue=new JSONArray();
			JSONObject jsonvalue=new JSONObject();
			
			jsonvalue.put("w", week1);
			jsonvalue.put("h", To.strNumToIntNum(beginmHour));
			jsonvalue.put("mi", To.strNumToIntNum(beginmMinute));
			jsonvalue.put("y", tempBeginYear);
			jsonvalue.put("mo", tempBeginMonth);
			jsonvalue.put("d", tempBeginDay);
			arrayvalue.put(jsonvalue);
			
			JSONObject jsonvalue1=new JSONObject();
			jsonvalue1.put("w", week1);
			jsonvalue1.put("h", To.strNumToIntNum(endmHour));
			jsonvalue1.put("mi", To.strNumToIntNum(endmMinute));
			jsonvalue1.put("y", tempEndYear);
			jsonvalue1.put("mo", tempEndMonth);
			jsonvalue1.put("d", tempEndDay);
			arrayvalue.put(jsonvalue1);
			
			time=arrayvalue.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("time:"+time);
		return time;
	}
	
	/**
	 * Builds
	 * {"cmd":"delete_password","type":25911,"devid":..,"user":{"id":lockid,"password":{"id":id,"type":type2}}}.
	 * Here id is the slot index 1 to 3, not a record id, and type2 is digit, fingerprints or
	 * iccard.
	 */
	public String jsonStr(int devid,int lockid,int id,String type2){
	JSONObject jsonKeyObject=new JSONObject();
	JSONObject userObject=new JSONObject();
	JSONObject passwordObject=new JSONObject();
	try {
		jsonKeyObject.put("cmd", "delete_password");
		jsonKeyObject.put("type", 25911);
		jsonKeyObject.put("devid", devid);
		userObject.put("id", lockid);
		passwordObject.put("id", id);
		passwordObject.put("type", type2);
		userObject.put("password", passwordObject);
		jsonKeyObject.put("user", userObject);
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	To.log("json："+jsonKeyObject.toString());
	return jsonKeyObject.toString();
}
	
	/**
	 * POSTs device_id and the record id as userid. On success it marks the filled slots and loads
	 * both user lists. A non-200 code, a parse error or a network failure closes the screen.
	 */
	public void getUserInfoHttp(int deviceid,int userid){
		HttpUtils utils=new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&userid="+userid,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_lock_get_user, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取成功
				String result =responseInfo.result;
				To.log("获取用户信息:"+result);
		        
				mPopupWindow.dismiss();//让dialog消失

				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if (code.equals("200")) {
						String data=codeObj.optString("data");
						JSONObject dataObj=new JSONObject(data);
						// Built as digit, then iccard, then fingerprint, which is the order
						// updateBack uses. For example, "100"+"000"+"010" gives "100000010".
						updateSetting=dataObj.optString("is_set_digit")+dataObj.optString("is_set_iccard")+dataObj.optString("is_set_fingerprint");
						// Only a flag string of exactly three characters is read, and each
						// character maps to slots 1, 2 and 3. A slot can only be marked set here
						// and is never cleared, so fields set earlier in this screen stay set.
						if (dataObj.optString("is_set_digit").length()==3) {
							if (dataObj.optString("is_set_digit").substring(0, 1).equals("1")) {
								pwd1="已添加";
							}
							if (dataObj.optString("is_set_digit").substring(1, 2).equals("1")) {
								pwd2="已添加";
							}
							if (dataObj.optString("is_set_digit").substring(2, 3).equals("1")) {
								pwd3="已添加";
							}
						}
						
						if (dataObj.optString("is_set_fingerprint").length()==3) {
							if (dataObj.optString("is_set_fingerprint").substring(0, 1).equals("1")) {
								finger1="已添加";
							}
							if (dataObj.optString("is_set_fingerprint").substring(1, 2).equals("1")) {
								finger2="已添加";
							}
							if (dataObj.optString("is_set_fingerprint").substring(2, 3).equals("1")) {
								finger3="已添加";
							}
						}
						
						if (dataObj.optString("is_set_iccard").length()==3) {
							if (dataObj.optString("is_set_iccard").substring(0, 1).equals("1")) {
								ic1="已添加";
							}
							if (dataObj.optString("is_set_iccard").substring(1, 2).equals("1")) {
								ic2="已添加";
							}
							if (dataObj.optString("is_set_iccard").substring(2, 3).equals("1")) {
								ic3="已添加";
							}
						}
						
						// Every label is refreshed, including tv_pwd1, which replaces the masked
						// text with the real state.
						tv_pwd1.setText(pwd1);
						tv_pwd2.setText(pwd2);
						tv_pwd3.setText(pwd3);
						tv_finger1.setText(finger1);
						tv_finger2.setText(finger2);
						tv_finger3.setText(finger3);
						tv_ic1.setText(ic1);
						tv_ic2.setText(ic2);
						tv_ic3.setText(ic3);
						
						users=dataObj.optString("users");
						// Splitting and rejoining drops trailing empty entries, as String.split
						// does. For example, "3,5," becomes "3,5", and an empty list stays empty.
						String [] strs=users.split(",");
						users="";
						for (int i = 0,len=strs.length; i < len; i++) {
							users+=strs[i].toString();
							if (i!=strs.length-1) {
								users+=",";
							}
						}
						To.log("users:"+users);
						finger_users=dataObj.optString("finger_users");
						String [] fingerstrs=finger_users.split(",");
						finger_users="";
						for (int i = 0,len=fingerstrs.length; i < len; i++) {
							finger_users+=fingerstrs[i].toString();
							if (i!=fingerstrs.length-1) {
								finger_users+=",";
							}
						}
						To.log("finger_users:"+finger_users);
						
						
					}
					else {
						To.tos(getApplicationContext(),"获取用户信息失败"+msg);
						LockTempUserSettingActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LockTempUserSettingActivity.this.finish();
				}
				
			
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"获取用户信息网络失败");
				LockTempUserSettingActivity.this.finish();
			}});
	
	
	}
	
	/**
	 * 创建临时用户
	 * */
	public void creatUserHttp(int deviceid,String type,String token){
		HttpUtils utils=new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&type="+type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_lock_create_user, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取成功
				String result =responseInfo.result;
				To.log("创建用户:"+result);
				try {
					JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if (code.equals("200")) {
						String data=codeObj.optString("data");
						JSONObject dataObj=new JSONObject(data);
						JSONObject userObj=new JSONObject(dataObj.optString("user"));

						lockUserId=userObj.getInt("id");
						tv_name.setText(name+" (成员 ID:"+lockUserId+")");
						To.tos(getApplicationContext(),"创建用户ID:"+lockUserId);
					}
					else {
						// On a non-200 code, the nested data.data.user.id is examined; a value of
						// "65535" picks the users-full message, and anything else, including a
						// parse failure, picks the generic one. The screen then closes.
						String cw=null;
						try {
							cw="0";
							JSONObject dataObj=new JSONObject(codeObj.optString("data"));
							JSONObject codeObj1=new JSONObject(dataObj.optString("data"));
							JSONObject userObj=new JSONObject(codeObj1.optString("user"));
							if (userObj.optString("id").equals("65535")) {
								cw="1";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (cw.equals("1")) {
							To.tos(getApplicationContext(), "该权限门锁用户已满！");
						}
						else {
							To.tos(getApplicationContext(), "创建用户失败！"+msg);
						}

						tv_name.setText("选择用户");
						LockTempUserSettingActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(), "创建用户网络失败");
				LockTempUserSettingActivity.this.finish();
			}
		});
	}
	
	/**
	 * 添加用户
	 * */
	public void addTUserListHttp(int deviceid,String name,int lockUserId,int is_push,int is_message,int type,String password,String valid_data){
		To.log("device_id="+deviceid+"&name="+name+"&g_userid="+lockUserId+"&is_push="+is_push+"&is_message="+is_message+"&type="+type+"&password="+password+"&valid_date="+valid_data+"&users="+users+"&finger_users="+finger_users);
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils utils=new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&name="+URLEncoder.encode(name,"UTF-8")+"&g_userid="+lockUserId+"&is_push="+is_push+"&is_message="+is_message+"&type="+type+"&password="+URLEncoder.encode(password,"UTF-8")+"&valid_date="+URLEncoder.encode(valid_data,"UTF-8")+"&users="+URLEncoder.encode(users,"UTF-8")+"&finger_users="+URLEncoder.encode(finger_users,"UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_lock_add_user, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取成功
				String result =responseInfo.result;
				To.log("添加门锁用户:"+result);
				mPopupWindow.dismiss();//让dialog消失
				try {
				    JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					// On code 200 the screen returns result 1001 to its launcher and closes. Any
					// other code or a network failure keeps it open, so the user can try again.
					if (code.equals("200")) {
						To.tos(getApplicationContext(),"添加门锁用户成功");
						Intent intent=new Intent();
						setResult(1001,intent);
						LockTempUserSettingActivity.this.finish();
					}
					else {
						To.tos(getApplicationContext(),"添加门锁用户失败"+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"添加门锁用户网络失败");
				mPopupWindow.dismiss();//让dialog消失
			}
		});
	}
	
	
	/**
	 * 删除密码、指纹或IC卡
	 * */
	public void delPasswordHttp(String masterid,String cmd,String device_type,String flag){
		// POSTs master_id, the JSON command and the device type to the command endpoint. flag
		// names the slot that is reset to 未添加 only when the server answers with code 200.
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils utils=new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd+"&device_type="+device_type,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取成功
				String result =responseInfo.result;
				To.log("删除:"+result);
				mPopupWindow.dismiss();//让dialog消失
				try {
				    JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplicationContext(),"删除成功");
						if (flag.equals("finger1")) {
							finger1="未添加";
							tv_finger1.setText(finger1);
						}
						else if (flag.equals("finger2")) {
							finger2="未添加";
							tv_finger2.setText(finger2);
						}
						else if (flag.equals("finger3")) {
							finger3="未添加";
							tv_finger3.setText(finger3);
						}
						else if (flag.equals("ic1")) {
							ic1="未添加";
							tv_ic1.setText(ic1);
						}
						else if (flag.equals("ic2")) {
							ic2="未添加";
							tv_ic2.setText(ic2);
						}
						else if (flag.equals("ic3")) {
							ic3="未添加";
							tv_ic3.setText(ic3);
						}
						else if (flag.equals("pwd1")) {
							pwd1="未添加";
							tv_pwd1.setText(pwd1);
						}
						else if (flag.equals("pwd2")) {
							pwd2="未添加";
							tv_pwd2.setText(pwd2);
						}
						else if (flag.equals("pwd3")) {
							pwd3="未添加";
							tv_pwd3.setText(pwd3);
						}
					}
					else {
						To.tos(getApplicationContext(),"删除失败"+msg);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"删除网络失败");
				mPopupWindow.dismiss();//让dialog消失
			}
		});
	}
	
	/**
	 * 修改用户
	 * */
	public void updataTUserListHttp(int deviceid,int id,String name,int lockUserId,int is_push,int is_message,int type,String password,String valid_data){
		To.log("device_id="+deviceid+"&id="+id+"&name="+name+"&g_userid="+lockUserId+"&is_push="+is_push+"&is_message="+is_message+"&type="+type+"&password="+password+"&valid_date="+valid_data+"&users="+users+"&finger_users="+finger_users);
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		HttpUtils utils=new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("device_id="+deviceid+"&id="+id+"&name="+URLEncoder.encode(name,"UTF-8")+"&g_userid="+lockUserId+"&is_push="+is_push+"&is_message="+is_message+"&type="+type+"&password="+URLEncoder.encode(password,"UTF-8")+"&valid_date="+URLEncoder.encode(valid_data,"UTF-8")+"&users="+URLEncoder.encode(users,"UTF-8")+"&finger_users="+URLEncoder.encode(finger_users,"UTF-8"),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_lock_add_user, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取成功
				String result =responseInfo.result;
				To.log("修改门锁用户:"+result);
				mPopupWindow.dismiss();//让dialog消失

				try {
				    JSONObject codeObj=new JSONObject(result);
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					if (code.equals("200")) {
						To.tos(getApplicationContext(),"修改门锁用户成功");
						Intent intent=new Intent();
						setResult(1001,intent);
						LockTempUserSettingActivity.this.finish();
					}
					else {
						To.tos(getApplicationContext(),"修改门锁用户失败"+msg);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
			@Override
			public void onFailure(HttpException error, String msg) {
				To.tos(getApplicationContext(),"修改门锁用户网络失败");
				mPopupWindow.dismiss();//让dialog消失
			}
		});
	}
	
	/**
	 * 获取week
	 * */
	public String getWeek(String numWeek){
		// Each digit adds a space followed by a day name, with 0 as 日 and 1 to 6 as 一 to 六. For
		// example, "0135" gives " 日 一 三 五". Any other character still adds the space, and an empty
		// input gives "".
		String week="";
		for (int j = 0; j < numWeek.length(); j++) {
			week+=" ";
			if (numWeek.substring(j, j+1).equals("0")) {
				week+="日";
			}
			else if (numWeek.substring(j, j+1).equals("1")) {
				week+="一";
			}
			else if (numWeek.substring(j, j+1).equals("2")) {
				week+="二";
			}
			else if (numWeek.substring(j, j+1).equals("3")) {
				week+="三";
			}
			else if (numWeek.substring(j, j+1).equals("4")) {
				week+="四";
			}
			else if (numWeek.substring(j, j+1).equals("5")) {
				week+="五";
			}
			else if (numWeek.substring(j, j+1).equals("6")) {
				week+="六";
			}
		}
		
		To.log("week:"+week);
		return week;
	}
	
	/**
	 * 设置名称
	 * */
	public void nameOnClick(View view){
		// The result comes back under request 1000; the new name is sent only with the next add or
		// update.
		Intent intent=new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设置名称");
		intent.putExtra("name", name);
		startActivityForResult(intent, 1000);
	}
	
	public void pwdClick(View view){
			// Slots cannot be edited until a lock user exists. An empty slot opens the password
			// dialog with slot id 1 and the lock user and device ids (request 2000). A filled slot
			// opens the delete confirmation with flag pwd1 (request 5000).
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (pwd1.equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, NameDialogActivity.class);
					intent.putExtra("title", "设置6位数字密码");
					intent.putExtra("name", pwd1);
					intent.putExtra("id", "1");
					intent.putExtra("lockUserId",lockUserId+"");
					intent.putExtra("deviceId",deviceId);
					startActivityForResult(intent, 2000);
				}
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "pwd1");
					startActivityForResult(intent, 5000);
				}
				
				
			}
		
		
	}
	
	/**
	 * Same flow as pwdClick for slot 2, with request 2002 on add.
	 */
	public void pwd2Click(View view){
		if (lockUserId==-1) {
			To.tos(getApplicationContext(),"请先设置用户名称！");
		}
		else {
			if (pwd2.equals("未添加")) {
				Intent intent=new Intent();
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "设置6位数字密码");
				intent.putExtra("name", pwd2);
				intent.putExtra("id", "2");
				intent.putExtra("lockUserId",lockUserId+"");
				intent.putExtra("deviceId",deviceId);
				startActivityForResult(intent, 2002);
			}
			else {
				Intent intent=new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "pwd2");
				startActivityForResult(intent, 5000);
			}
		}
		
		
	}
	
	/**
	 * Same flow as pwdClick for slot 3, with request 2003 on add.
	 */
	public void pwd3Click(View view){
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (pwd3.equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, NameDialogActivity.class);
					intent.putExtra("title", "设置6位数字密码");
					intent.putExtra("name", pwd3);
					intent.putExtra("id", "3");
					intent.putExtra("lockUserId",lockUserId+"");
					intent.putExtra("deviceId",deviceId);
					startActivityForResult(intent, 2003);
				}
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "pwd3");
					startActivityForResult(intent, 5000);
				}
			}
		
		
	}
	
	/**
	 * Tests the label text rather than the field; for fingerprints the two are kept in step, so
	 * this matches the field test in finger2Click. An empty slot opens the learning screen
	 * (request 3001), and a filled one opens the delete confirmation.
	 */
	public void finger1Click(View view){
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (tv_finger1.getText().toString().equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, LockLearnFingerActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("lockUserId",lockUserId+"");
					intent.putExtra("id", "1");
					startActivityForResult(intent, 3001);
				}
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "finger1");
					startActivityForResult(intent, 5000);
				}
			}
		
		
	}
	
	/**
	 * Fingerprint slot 2: learning screen under 3002, or delete confirmation with flag finger2.
	 */
	public void finger2Click(View view){
		if (lockUserId==-1) {
			To.tos(getApplicationContext(),"请先设置用户名称！");
		}
		else {
			if (finger2.equals("未添加")) {
				Intent intent=new Intent();
				intent.setClass(this, LockLearnFingerActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "2");
				intent.putExtra("lockUserId",lockUserId+"");
				intent.putExtra("deviceId",deviceId);
				startActivityForResult(intent, 3002);
			}
			else {
				Intent intent=new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "finger2");
				startActivityForResult(intent, 5000);
			}
		}
		
		
	}
	
	/**
	 * Fingerprint slot 3: learning screen under 3003, or delete confirmation with flag finger3,
	 * tested on the label text as in finger1Click.
	 */
	public void finger3Click(View view){
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (tv_finger3.getText().toString().equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, LockLearnFingerActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("lockUserId",lockUserId+"");
					intent.putExtra("id", "3");
					startActivityForResult(intent, 3003);
				}
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "finger3");
					startActivityForResult(intent, 5000);
				}
			}
		
		
	}
	
	/**
	 * IC slot 1: card learning screen under 4001, or delete confirmation with flag ic1.
	 */
	public void ic1Click(View view){
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (ic1.equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, LockLearnICActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("id", "1");
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("lockUserId",lockUserId+"");
					startActivityForResult(intent, 4001);
				}	
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "ic1");
					startActivityForResult(intent, 5000);
				}
			}
		
		
	}
	
	/**
	 * IC slot 2: card learning screen under 4002, or delete confirmation with flag ic2.
	 */
	public void ic2Click(View view){
		if (lockUserId==-1) {
			To.tos(getApplicationContext(),"请先设置用户名称！");
		}
		else {
			if (ic2.equals("未添加")) {
				Intent intent=new Intent();
				intent.setClass(this, LockLearnICActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "2");
				intent.putExtra("deviceId",deviceId);
				intent.putExtra("lockUserId",lockUserId+"");
				startActivityForResult(intent, 4002);
			}
			else {
				Intent intent=new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "ic2");
				startActivityForResult(intent, 5000);
			}
		}
		
		
	}
	
	/**
	 * IC slot 3: card learning screen under 4003, or delete confirmation with flag ic3.
	 */
	public void ic3Click(View view){
			if (lockUserId==-1) {
				To.tos(getApplicationContext(),"请先设置用户名称！");
			}
			else {
				if (ic3.equals("未添加")) {
					Intent intent=new Intent();
					intent.setClass(this, LockLearnICActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("id", "3");
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("lockUserId",lockUserId+"");
					startActivityForResult(intent, 4003);
				}
				else {
					Intent intent=new Intent();
					intent.setClass(this, LockUserManageDelActivity.class);
					intent.putExtra("flag", "ic3");
					startActivityForResult(intent, 5000);
				}
			}
		
		
	}
	
	/**
	 *设置时间
	 * */
	public void setTime(){
		// The week click opens this screen, and its result arrives under 6001. The begin and end
		// times each have their own picker (6002, 6003).
		Intent intent=new Intent();
		intent.setClass(LockTempUserSettingActivity.this, TimerSettingActivity.class);
		intent.putExtra("type", "lock");
		intent.putExtra("position", "");
		// Preloads the time screen with the current window and the weekday label text.
		intent.putExtra("conItemName","开始： "+beginmHour+":"+beginmMinute+"结束： "+endmHour+":"+endmMinute);
		intent.putExtra("conItemState","重复星期："+tv_week.getText().toString());
		startActivityForResult(intent, 6001);
	}
	
	public void beginTimeClick(View view){
		// The begin and end pickers use the same dialog; only the request code tells
		// onActivityResult which end to update.
		Intent intent=new Intent(this, DialogBeginTimeActivity.class);
		intent.putExtra("mHour", beginmHour);
		intent.putExtra("mMinute", beginmMinute);
		startActivityForResult(intent, 6002);
	}
	
	public void endTimeClick(View view){
		Intent intent=new Intent(this, DialogBeginTimeActivity.class);
		intent.putExtra("mHour", endmHour);
		intent.putExtra("mMinute", endmMinute);
		startActivityForResult(intent, 6003);
	}
	
	public void weekClick(View view){
		setTime();
	}
	
	public void dateClick(View view){
		// Date parts are passed as int extras, while the 7000 branch reads them back as strings.
		Intent intent=new Intent();
		intent.setClass(LockTempUserSettingActivity.this, LockTempUserDateActivity.class);
		intent.putExtra("flag", "");
		intent.putExtra("tempBeginYear", tempBeginYear);
		intent.putExtra("tempBeginMonth", tempBeginMonth);
		intent.putExtra("tempBeginDay", tempBeginDay);
		intent.putExtra("tempEndYear", tempEndYear);
		intent.putExtra("tempEndMonth", tempEndMonth);
		intent.putExtra("tempEndDay", tempEndDay);
		intent.putExtra("endDate", endDate);
		startActivityForResult(intent, 7000);
	}
	
	public void messageClick(View view){
		// Both list pickers open the same screen with flag lockMessage; request 9000 or 9200
		// decides whether users or finger_users is replaced.
		Intent intent=new Intent();
		intent.setClass(LockTempUserSettingActivity.this, UserManageActivity.class);
		intent.putExtra("flag", "lockMessage");
		intent.putExtra("lockMessageUsers", users);
		startActivityForResult(intent, 9000);
	}
	
	public void fingerHoldingClick(View view){
		Intent intent=new Intent();
		intent.setClass(LockTempUserSettingActivity.this, UserManageActivity.class);
		intent.putExtra("flag", "lockMessage");
		intent.putExtra("lockMessageUsers", finger_users);
		startActivityForResult(intent, 9200);
	}
	
	public void phoneClick(View view){
	    // The edited phone comes back under request 8000; it is only shown in the label and is not
	    // part of the add or update body.
	    Intent intent=new Intent();
		intent.setClass(this, NameDialogActivity.class);
		intent.putExtra("title", "设置通知手机号");
		intent.putExtra("name", phone);
		startActivityForResult(intent, 8000);
	    
	}

	
	/**
	 * Also called from updateBack with a null view, which is never read. Both notify flags are set
	 * to 1 before any check.
	 */
	public void settingOnClick(View view){
		is_push_message=1;
		is_push_phone=1;
		if (lockUserId==-1) {
			To.tos(getApplicationContext(),"请先设置用户名称！");
		}
		else {
			// An empty slot array serialises as "[]", which has length 2, so this requires at
			// least one filled digit, fingerprint or IC slot.
			if (passwordCMD().length()<3) {
				To.tos(getApplicationContext(),"请至少添加1个密码、IC卡或指纹！");	
			}
			else {
				To.log("name:"+name+" lockUserId:"+lockUserId+" is_push_phone:"+is_push_phone+" is_push_message:"+is_push_message);
				// The add path creates the user record; any other flag updates the record named by
				// id.
				if (flag.equals("addTempUser")) {
					addTUserListHttp(To.strNumToIntNum(deviceId), name, lockUserId, is_push_message, is_push_phone, userTypeInt, passwordCMD(), timeJson());
				}
				else {
					
					updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id), name, lockUserId, is_push_message, is_push_phone, userTypeInt, passwordCMD(), timeJson());
				}
			}
		}


	}
	
	/**
	 * 获取密码
	 * */
	private String passwordCMD(){
		// Adds one entry per filled slot, in the order digit, fingerprints, iccard. For example,
		// pwd1 and ic2 filled gives
		// [{"id":1,"password":"","type":"digit"},{"id":2,"password":"","type":"iccard"}]. The
		// password value is always empty.
		JSONArray arrayObject=new JSONArray();
		try {
			if (!pwd1.equals("未添加")) {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", 1);
				jsonObject.put("password", "");
				jsonObject.put("type", "digit");
				arrayObject.put(jsonObject);
			}
			
			if (!pwd2.equals("未添加")) {
				JSONObject jsonObject2=new JSONObject();
				jsonObject2.put("id", 2);
				jsonObject2.put("password", "");
				jsonObject2.put("type", "digit");
				arrayObject.put(jsonObject2);
			}
			
			if (!pwd3.equals("未添加")) {
				JSONObject jsonObject3=new JSONObject();
				jsonObject3.put("id", 3);
				jsonObject3.put("password", "");
				jsonObject3.put("type", "digit");
				arrayObject.put(jsonObject3);
			}
			
			if (!finger1.equals("未添加")) {
				JSONObject jsonObject5=new JSONObject();
				jsonObject5.put("id", 1);
				jsonObject5.put("password", "");
				jsonObject5.put("type", "fingerprints");
				arrayObject.put(jsonObject5);
			}
			
			if (!finger2.equals("未添加")) {
				JSONObject jsonObject7=new JSONObject();
				jsonObject7.put("id", 2);
				jsonObject7.put("password", "");
				jsonObject7.put("type", "fingerprints");
				arrayObject.put(jsonObject7);
			}
			
			if (!finger3.equals("未添加")) {
				JSONObject jsonObject9=new JSONObject();
				jsonObject9.put("id", 3);
				jsonObject9.put("password", "");
				jsonObject9.put("type", "fingerprints");
				arrayObject.put(jsonObject9);
			}
			
			
			if (!ic1.equals("未添加")) {
				JSONObject jsonObject10=new JSONObject();
				jsonObject10.put("id", 1);
				jsonObject10.put("password", "");
				jsonObject10.put("type", "iccard");
				arrayObject.put(jsonObject10);
			}
			
			if (!ic2.equals("未添加")) {
				JSONObject jsonObject12=new JSONObject();
				jsonObject12.put("id", 2);
				jsonObject12.put("password", "");
				jsonObject12.put("type", "iccard");
				arrayObject.put(jsonObject12);
			}
			
			if (!ic3.equals("未添加")) {
				JSONObject jsonObject14=new JSONObject();
				jsonObject14.put("id", 3);
				jsonObject14.put("password", "");
				jsonObject14.put("type", "iccard");
				arrayObject.put(jsonObject14);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		To.log("门锁password:"+arrayObject.toString());
		return arrayObject.toString();
	}
	
	/**
	 * 返回时若设置有改动则自动保存，否则关闭页面
	 * */
	public void updateBack(){
		// Appends one 0 or 1 per slot in the order digit, IC card, fingerprint.
		String tempSetting="";
		if (pwd1.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (pwd2.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (pwd3.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (ic1.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (ic2.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (ic3.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (finger1.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (finger2.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		if (finger3.equals("未添加")) {
			tempSetting+="0";	
		}
		else {
			tempSetting+="1";
		}
		
		To.log("tempSetting:"+tempSetting+" updateSetting:"+updateSetting);
		// The nine-character slot string is compared with updateSetting, which getUserInfoHttp
		// builds in the same digit, IC card, fingerprint order. For example, pwd1 and finger2 set
		// gives "100000010". An equal string, or all nine slots empty, closes the screen without
		// saving. Any other value sends the update request; while adding, any set slot saves the
		// new user. Changes to name, times, dates, phone or user lists alone never reach this
		// save path.
		if (tempSetting.equals(updateSetting)||tempSetting.equals("000000000")) {
			LockTempUserSettingActivity.this.finish();
		}
		else if (!flag.equals("updateTempUser")) {
			settingOnClick(null);
		}
		else {
			// On the update path the screen closes only when the update returns code 200; on
			// failure it stays open.
			To.tos(getApplication(), "已修改将自动保存");
			updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id), name, lockUserId, is_push_message, is_push_phone, userTypeInt, passwordCMD(), timeJson());	
		}
	}
	
	
	/**
	 * The on-screen back control takes the same path as the hardware back key.
	 */
	public void back(View view){
		updateBack();
	}


	/**
	 * Only the first press of the back key runs updateBack, which either closes the screen or
	 * starts a save; held-key repeats and other keys do nothing, and the superclass is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
			updateBack();
        }
		return false;
	}

}
