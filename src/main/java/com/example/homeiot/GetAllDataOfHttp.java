/*
 * Fetches an account's smart-home data from an HTTP backend with xUtils, writes it into the local
 * DAO tables and into SharedPreferences through PrefUtils, and reports the outcome through
 * broadcasts on the com.example.communication.RECEIVER action. Each public entry method stores a
 * caller-chosen flag, loads the token, user id and current master from preferences, and starts one
 * request. Each callback then chains further requests, some of them in parallel, and the flag
 * decides which follow-ups run and which callback reports success. A login or master swap clears
 * the cached tables, saves the new token and current master, and fans out to users, devices and
 * scenes; devices lead on to shortcuts, floors and rooms, and rooms lead to weather. Only the
 * first success or failure report of an instance is broadcast, because the shared ended field is
 * set once and never cleared.
 */
package com.example.homeiot;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.SceneConDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.SceneResultDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Button;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.SceneCon;
import com.chinamobile.iot.onenet.db.domain.SceneResult;
import com.chinamobile.iot.onenet.db.domain.ShortcatKey;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.global.GlobalConstants;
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
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-run state lives in fields that the asynchronous callbacks read and overwrite, so one
 * instance should drive one flow at a time. A second entry call on the same instance changes flag,
 * token and the current-master fields under requests that are still in flight.
 */
public class GetAllDataOfHttp {
	private Context context;
	private MasterDao masterDao;
	private UserDao userDao;
	private FloorDao floorDao;
	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private List<Device> device;
	private List<Master> masters;
	private List<Room> room;
	private List<User> users;
	private List<DeviceKey> deviceKeys;
	private List<Button> buttons;
	/**
	 * Current master id, its MAC, its cloud id and the current user id. Entry methods fill them
	 * from preferences, or a login reply fills them, and the follow-up requests read them; device
	 * parsing, for example, uses the MAC when a device has no master_mac.
	 */
	String masterIdAtPresent = "";
	String masterMacAtPresent = "";
	String oneNetMasterIdAtPresent = "";
	private String userIdAtPresent = "";
	/**
	 * Session token sent as the token header. Entry methods set it from is_user_token and a login
	 * reply replaces it; getWeatherHttp reads this field instead of taking the token as a
	 * parameter.
	 */
	private String token;
	/**
	 * Together with pwd, these credentials let swqpMasterHttp log in again after a successful
	 * master swap, so they must be set before a swap starts.
	 */
	private String user;
	private String pwd;
	/**
	 * One broadcast Intent shared by every report. Each send first overwrites its flag extra, so a
	 * receiver sees only the flag put just before that send.
	 */
	private Intent intent1;
	private List<SceneResult> sceneResults;
	private List<SceneCon> sceneCons;
	private List<Scene> scenes;
	private List<ShortcatKey> shortcatKeys;
	private List<ShortcatScene> shortcatScenes;

	private ButtonDao buttonDao;
	private ShortcatSceneDao shortcatSceneDao;
	private ShortcatKeyDao shortcatKeyDao;
	private RFDeviceDao rfDeviceDao;
	private List<RFDevice> rfDevices;
	private SceneResultDao sceneResultDao;
	private SceneConDao sceneConDao;
	private SceneDao sceneDao;
	private List<Floor> floor;
	private int version = 1;
	/**
	 * Caller-supplied mode, such as LOGIN, DEl-DEVICE or UPDATE-ALL-DATA. It picks which follow-up
	 * requests the device, user and scene callbacks start, and which broadcast the exit methods
	 * send. With a value that no branch matches, the requests still run but no exit broadcast is
	 * sent.
	 */
	private String flag = "";
	private boolean ended = false; // 并行请求只发第一个结果（成功或失败）

	/**
	 * Registers userId as the JPush alias so pushes can target this account; it is called after a
	 * login reply has been parsed. init runs on every call before setAlias, and passing a null
	 * callback means the outcome of setting the alias is not observed here.
	 */
	public void settingTAG(String userId) {
		To.log("设置极光别名:" + userId);
		JPushInterface.init(context);
		JPushInterface.setAlias(context, userId, null);
	}

	/**
	 * Creates every DAO over the given context, plus the shared broadcast Intent. No request is
	 * sent until an entry method is called.
	 */
	public GetAllDataOfHttp(Context context) {
		this.context = context;
		intent1 = new Intent("com.example.communication.RECEIVER");
		// version is read from is_version and stays 1 when the key is absent.
		version = PrefUtils.getInt(context, "is_version", version);
		masterDao = new MasterDao(context);
		roomDao = new RoomDao(context);
		floorDao = new FloorDao(context);
		deviceDao = new DeviceDao(context);
		userDao = new UserDao(context);
		deviceKeyDao = new DeviceKeyDao(context);
		rfDeviceDao = new RFDeviceDao(context);
		rfDevices = new ArrayList<RFDevice>();
		shortcatKeyDao = new ShortcatKeyDao(context);
		shortcatSceneDao = new ShortcatSceneDao(context);
		sceneDao = new SceneDao(context);
		sceneConDao = new SceneConDao(context);
		sceneResultDao = new SceneResultDao(context);
		buttonDao = new ButtonDao(context);
	}

	/**
	 * Maps the current flag to the success broadcast that its screen waits for. The ended check
	 * makes this method and exitGetAllDataFailing one-shot together: whichever runs first is
	 * reported, and later calls from parallel callbacks return at once. For example, after a login
	 * the room chain may succeed and a scene request may then fail, and only the success is
	 * broadcast.
	 */
	public void exitGetAllDataSuccess() {
		if (ended) return;
		ended = true;
		if (flag.equals("LOGIN")) {
			intent1.putExtra("flag", "GetAllDataOfHttp-LoginActivity-success");
			context.sendBroadcast(intent1);
		} else if (flag.equals("SPLASH-LOGIN")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-SplashActivity-success");
			context.sendBroadcast(intent1);
		} else if (flag.equals("MAIN-CHANGE-MASTER")) {
			// Switching master from the main screen restarts MainActivity before telling listeners
			// that the switch succeeded.
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			context.startActivity(intent);

			intent1.putExtra("flag", "Chang-Master-Success");
			context.sendBroadcast(intent1);
		} else if (flag.equals("MASTER-CHANGE-MASTER")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-MasterActivity-success");
			context.sendBroadcast(intent1);
		} else if (flag.equals("DEl-DEVICE")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-getDeviceAndSceneData-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("ADD-UPDATA-DEVICE")) {
			intent1.putExtra("flag",
					"EditDevice-MainHomeFragment-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("UPDATE-ALL-DATA")) {
			intent1.putExtra("flag",
					"EditDevice-MainHomeFragment-s");
			context.sendBroadcast(intent1);
			intent1.putExtra("flag",
					"EditDevice-MainSceneFragment-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("ROOM")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-AreaManagerActivity-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("USER")) {
			intent1.putExtra("flag",
					"getAllUserData-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("UPDATA-SCENE")) {
			intent1.putExtra("flag",
					"GetData-GET_SCENE-s");
			context.sendBroadcast(intent1);
		}else if (flag.equals("UPDATA-MASTRES")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-getMasters");
			context.sendBroadcast(intent1);
		}
	}

	/**
	 * Failure counterpart of exitGetAllDataSuccess, with the same one-shot guard. Both
	 * master-change flags send nothing on failure. Flags with no branch here, such as USER,
	 * UPDATA-SCENE and UPDATA-MASTRES, still set ended, so a later success on the same instance is
	 * dropped.
	 */
	public void exitGetAllDataFailing() {
		if (ended) return;
		ended = true;
		if (flag.equals("LOGIN")) {
			intent1.putExtra("flag", "GetAllDataOfHttp-LoginActivity-failing");
			context.sendBroadcast(intent1);
		} else if (flag.equals("SPLASH-LOGIN")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-SplashActivity-failing");
			context.sendBroadcast(intent1);
		} else if (flag.equals("MAIN-CHANGE-MASTER")) {
			// 切换主机失败时不发广播
		} else if (flag.equals("MASTER-CHANGE-MASTER")) {
			
		}  else if (flag.equals("DEl-DEVICE")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-getDeviceAndSceneData-f");
			context.sendBroadcast(intent1);
		}else if (flag.equals("UPDATE-ALL-DATA")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-getDeviceAndSceneData-f");
			context.sendBroadcast(intent1);
		} else if (flag.equals("ADD-UPDATA-DEVICE")) {
			intent1.putExtra("flag",
					"EditDevice-MainHomeFragment-f");
			context.sendBroadcast(intent1);
		}else if (flag.equals("ROOM")) {
			intent1.putExtra("flag",
					"GetAllDataOfHttp-AreaManagerActivity-f");
			context.sendBroadcast(intent1);
		}
	}

	// >>>>>>>>>>>登录获取数据----------------
	public void LoginGetData(String user, String pwd,String flag) {
		// Logs in with the credentials passed in rather than those stored in preferences. Keeping
		// them in user and pwd lets a later swqpMasterHttp on this instance log in again.
		this.flag = flag;
		this.user = user;
		this.pwd = pwd;
		newLoginHttp(user, pwd);
	}

	// >>>>>>>>>>>获取主机列表数据----------------
	public void getMastersData(String user, String pwd,String flag) {
		// Refreshes only the master list. The token and user id come from preferences; user and
		// pwd are stored but not sent, because getMastersListHttp authenticates by token alone.
		this.flag = flag;
		this.user = user;
		this.pwd = pwd;
		token = PrefUtils.getString(context, "is_user_token", "");
		userIdAtPresent = PrefUtils.getString(context, "is_userid", "");
		getMastersListHttp(token);
	}

	// >>>>>>>>>>>>获取设备数据----------------
	public void getDeviceAndSceneListData(String flag) {
		// Starts with the device list only. Scenes follow from the device callback when the flag
		// is DEl-DEVICE or UPDATE-ALL-DATA; for other flags that callback requests shortcut keys
		// and floors instead.
		this.flag = flag;
		token = PrefUtils.getString(context, "is_user_token", "");
		userIdAtPresent = PrefUtils.getString(context, "is_userid", "");
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(context,
				"is_mastermac_atpresent", "");
		getDeviceListHttp(masterIdAtPresent, token);
	}
	
	// >>>>>>>>>>>获取设备及设备快捷数据----------------
	public void getDeviceAndDeviceShorkcatListData(String flag) {
		// Loads the same preferences and sends the same device request as
		// getDeviceAndSceneListData. Which shortcut lists follow is decided entirely by the flag
		// inside the device callback.
		this.flag = flag;
		token = PrefUtils.getString(context, "is_user_token", "");
		userIdAtPresent = PrefUtils.getString(context, "is_userid", "");
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(context,
				"is_mastermac_atpresent", "");
		getDeviceListHttp(masterIdAtPresent, token);
	}

	// >>>>>>>>>>>获取情景
	public void getSceneListData(String flag) {
		// Starts the scene chain: the scene list, then the scene shortcuts. With flag
		// UPDATA-SCENE, success is reported as soon as the scenes are stored, before the shortcuts
		// arrive.
		this.flag = flag;
		token = PrefUtils.getString(context, "is_user_token", "");
		userIdAtPresent = PrefUtils.getString(context, "is_userid", "");
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(context,
				"is_mastermac_atpresent", "");
		getSceneListHttp(masterIdAtPresent, token);
	}

	// >>>>>>>>>>>场景设备更新(设备列表、快捷键、情景列表、)
	public void getUpdateData(String flag) {
		// Sends the same request as getDeviceAndSceneListData. With flag UPDATE-ALL-DATA the
		// device callback requests scenes and floors, and success comes from the room list at the
		// end of the floor chain.
		this.flag = flag;
		token = PrefUtils.getString(context, "is_user_token", "");
		userIdAtPresent = PrefUtils.getString(context, "is_userid", "");
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(context,
				"is_mastermac_atpresent", "");
		getDeviceListHttp(masterIdAtPresent, token);
	}

	// >>>>>>>>>>>>切换主机----------------
	public void changeMasterinitData(String masteridNew, String masterIdOld,String flag) {
		// Prepares the credentials for the re-login that follows a successful swap, then asks the
		// server to switch to masteridNew using the stored token.
		this.flag = flag;
		user = PrefUtils.getString(context, "is_login_mobile", "");
		pwd = PrefUtils.getString(context, "is_login_password", "");
		buttons = new ArrayList<Button>();
		buttons.addAll(buttonDao.find("1"));
		// A Button row from buttonDao.find("1") overrides the stored login mobile and password
		// with its name and usenow fields. When the list is empty, the preference values stay in
		// place.
		if (buttons.size() > 0) {
			user = buttons.get(0).getButtonName();
			pwd = buttons.get(0).getUsenow();
		}
		this.token = PrefUtils.getString(context, "is_user_token", "");
		swqpMasterHttp(masteridNew, token);
	}

	// >>>>>>>>>>>新版登录获取数据-----------------
	public void newLoginGetData(String flag) {
		// Logs in again with the stored credentials, using the same Button override, then runs the
		// full login chain that clears the cached tables and refills them.
		this.flag = flag;
		user = PrefUtils.getString(context, "is_login_mobile", "");
		pwd = PrefUtils.getString(context, "is_login_password", "");
		buttons = new ArrayList<Button>();
		buttons.addAll(buttonDao.find("1"));
		if (buttons.size() > 0) {
			user = buttons.get(0).getButtonName();
			pwd = buttons.get(0).getUsenow();
		}
		this.token = PrefUtils.getString(context, "is_user_token", "");
		newLoginHttp(user, pwd);
	}

	// >>>>>>>>>> 获取楼层
	public void getFloorData(String flag) {
		// Loads credentials the same way, but only the token and the current master id are used.
		// The request goes to the floor list, which chains to rooms, weather and the success
		// report.
		this.flag = flag;
		user = PrefUtils.getString(context, "is_login_mobile", "");
		pwd = PrefUtils.getString(context, "is_login_password", "");
		buttons = new ArrayList<Button>();
		buttons.addAll(buttonDao.find("1"));
		if (buttons.size() > 0) {
			user = buttons.get(0).getButtonName();
			pwd = buttons.get(0).getUsenow();
		}
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		this.token = PrefUtils.getString(context, "is_user_token", "");
		getFloorListHttp(masterIdAtPresent, token);
	}
	
	// >>>>>>>>>> 获取用户
	public void getUserData(String flag) {
		// Requests the user list of the current master; with flag USER that callback reports
		// success once the users are stored.
		this.flag = flag;
		user = PrefUtils.getString(context, "is_login_mobile", "");
		pwd = PrefUtils.getString(context, "is_login_password", "");
		buttons = new ArrayList<Button>();
		buttons.addAll(buttonDao.find("1"));
		if (buttons.size() > 0) {
			user = buttons.get(0).getButtonName();
			pwd = buttons.get(0).getUsenow();
		}
		masterIdAtPresent = PrefUtils.getString(context,
				"is_masterid_atpresent", "");
		this.token = PrefUtils.getString(context, "is_user_token", "");
		getUserListHttp(masterIdAtPresent, token);
	}

	// >>>>>>>>>>切换主机
	public void swqpMasterHttp(String masteridNew,
			String token) {
		// Asks the server to make masteridNew the current master for this token. On code 200 it
		// logs in again with the user and pwd fields, which the caller must have set, so the
		// tables and preferences are rebuilt from that login reply.
		To.log("masteridNew:" + masteridNew);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// master_id goes into the form body as given, without URL encoding. If building the
			// entity fails, the catch only prints the trace and the request is sent without this
			// body.
			StringEntity body = new StringEntity("master_id=" + masteridNew,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_swap_master, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("切换主机Http:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A body that is not JSON leaves dataObj null and falls into the error
						// branch, and so does any code other than "200".
						if (dataObj != null && dataObj.optString("code").equals("200")) {
							//登录，并且获取数据
							newLoginHttp(user, pwd);
						} else {
							To.tos(context, "切换主机错误！");
							exitGetAllDataFailing();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "切换主机网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>登录
	public void newLoginHttp(String mobile, String password) {
		// Central login step, used by the first login, by re-login and by the master swap. On
		// success it stores the token, the user and every master, marks the current master, clears
		// the per-master tables, and then either ends at once when the account has no master or
		// starts the user, device and scene requests whose callbacks finish the flow.
		To.log("user:" + mobile);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Mobile and password are URL-encoded so that characters such as & or = stay inside
			// their own field: password "p&q=1" is sent as "p%26q%3D1". clientTpye is sent with
			// that spelling.
			StringEntity body = new StringEntity("mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8")+"&clientTpye=1", "UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_newLogin, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("登录:" + result);
						To.log("切换主机后更新wifi设备查询时间");
						// This reset runs before the body is parsed, so it happens even when the
						// server refuses the login.
						PrefUtils
								.setString(context, "is_update_wifi_device_time", "0");
						try {
							JSONObject objAll = new JSONObject(result);
							String code = objAll.optString("code");
							String msg = objAll.optString("msg");
							if (code.equals("200")) {
								// data is a JSON string that holds a user object, itself carried
								// as a string, and a master array. A missing master array throws
								// and is reported as a failure.
								String data = objAll.optString("data");
								JSONObject dataObj = new JSONObject(data);
								data = dataObj.optString("user");
								objAll = new JSONObject(data);
								token = objAll.optString("token");
								String userid = objAll.optString("userid");
								String username = objAll.optString("username");
								userIdAtPresent = userid;
								To.log("userid:" + userid);

								JSONArray jsonarray = dataObj.getJSONArray("master");

								int jsonarrayLength = jsonarray.length();
								// The master table is emptied before the loop, so afterwards it
								// holds exactly the masters in this reply; an empty array leaves
								// it empty.
								int c = masterDao.delete();
								To.log(" 主机信息表删除条目：" + c);
								String masterid = "";
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String zigbeeMac = objAll.optString("mac");

									masterid = objAll
											.optString("master_id");
									String mastername = objAll
											.optString("master_name");
									String oneNetId = objAll
											.optString("onenet_id");
									String onLine = objAll.optString("online");
									String present = objAll
											.optString("present");
									String type = objAll.optString("type");
									// Server type "2" is stored as "34001" and type "3" as
									// "34000"; any other value is stored unchanged.
									if (type.equals("2")) {
										type = "34001";
									} else if (type.equals("3")) {
										type = "34000";
									}
									String access = objAll
											.optString("access");
									// Any master on which this user has access "1" records the
									// user id under is_admian_userid. The key is not cleared
									// anywhere in this class, so an earlier value remains when no
									// master matches.
									if (access.equals("1")) {
										PrefUtils.setString(
												context,
												"is_admian_userid",
												userIdAtPresent);
									}
									// Only a master flagged present sets the current id, MAC,
									// cloud id, authority and type. If several masters are
									// flagged, the last one in the array wins.
									if (present.equals("1")) {
										masterIdAtPresent = masterid;
										masterMacAtPresent = zigbeeMac;
										oneNetMasterIdAtPresent = oneNetId;
										userIdAtPresent = userid;
										PrefUtils.setString(context,
												"is_user_authority", access);
										PrefUtils.setString(context,
												"is_master_type", type);
										To.log(" 权限：" + access + " masterMacAtPresent:" + masterMacAtPresent);
									}
									masterDao.add(masterid, userid, oneNetId,
											mastername, onLine, present,
											type, zigbeeMac);
								}
								// The alias, user id, token, current master ids, MAC and user name
								// are all written before any cached table is cleared.
								settingTAG(userIdAtPresent);
								PrefUtils.setString(context, "is_userid",
										userIdAtPresent);
								PrefUtils.setString(context,
										"is_user_token", token);
								PrefUtils.setString(context,
										"is_masterid_atpresent",
										masterIdAtPresent);
								PrefUtils.setString(context,
										"is_mastermac_atpresent",
										masterMacAtPresent);
								PrefUtils.setString(context,
										"is_onenetmasterid_atpresent",
										oneNetMasterIdAtPresent);

								PrefUtils
										.setString(context, "is_user_name", username);
								// Update-token lets listeners pick up the new token at once. After
								// it, the previous session's cached data is removed before the new
								// lists arrive: users, shortcuts and scenes only for the current
								// master and user, and devices, keys and rooms entirely.
								intent1.putExtra("flag", "Update-token");
								context.sendBroadcast(intent1);

								// 切换主机后，清空本地版本数据

								c = deviceDao.delete();
								To.log(" 设备表删除条目：" + c);
								// 删除按键数据表
								c = deviceKeyDao.delete();
								To.log(" 按键表删除条目：" + c);
								// 删除用户数据表
								c = userDao
										.deleteOfmasterId(masterIdAtPresent);
								To.log(" 用户表删除条目：" + c);
								// 删除情景设备数据表
								c = shortcatSceneDao.delete(userid,
										masterIdAtPresent);
								To.log(" 快捷情景 表删除条目：" + c);
								// 删除键控数据表
								c = shortcatKeyDao.delete(userid,
										masterIdAtPresent);
								To.log(" 快捷表删除条目：" + c);
								// 删除情景数据表
								c = sceneDao.deleteOfMasterId(masterIdAtPresent);
								To.log(" 情景表删除条目：" + c);
								// 删除房间数据表
								c = roomDao.delete();
								To.log(" 房间表删除条目：" + c);

							// 本地更新保存常用用户名密码
							PrefUtils.setBoolean(context, "is_LOGIN" ,true);
							To.log("保存登录的账号:" + mobile);
							// The mobile used for this login is saved as is_login_mobile, and
							// is_LOGIN is set just before, for the next start.
							PrefUtils.setString(context, "is_login_mobile", mobile);
							PrefUtils.setString(context, "is_login_password",
									pwd);
							// is_master_wifi is cleared so that only a fresh reply to
							// getMasterMessagesHttp can set it again.
							PrefUtils.setString(context, "is_master_wifi", "");

							// With no master, the flow ends here. Weather is requested with an
							// empty master id, the current-master keys are blanked, authority
							// becomes "0" and type "34000", and success is reported without
							// fetching users, devices or scenes.
							if (jsonarrayLength == 0) {
								getWeatherHttp("");

								PrefUtils.setString(context,
										"is_masterid_atpresent", "");
								To.tos(context,
										"当前用户未添加主机！");
								PrefUtils
										.setString(context,
												"is_onenetmasterid_atpresent",
												"");

								PrefUtils.setString(context,
										"is_user_authority", "0");

								PrefUtils.setString(context,
										"is_master_type", "34000");
								exitGetAllDataSuccess();

							} else {
								// 更新PrefUtils masterid
								if (masterIdAtPresent.equals("")) {
									// When the field is still empty after the loop, masterid holds
									// the last master of the loop, so that one becomes current:
									// with masters A and B and neither flagged present, B is used.
									masterIdAtPresent = masterid;
								}
								PrefUtils.setString(context,
										"is_masterid_atpresent",
										masterIdAtPresent);
								PrefUtils
										.setString(context,
												"is_onenetmasterid_atpresent",
												oneNetMasterIdAtPresent);
								// The master-info query runs only when the stored type is "34002"
								// or "34001". Its command carries type "34001" and the current
								// MAC, and its reply only updates preferences, never the reported
								// result.
								if (PrefUtils.getString(context,
										"is_master_type", "").equals("34002")
										|| PrefUtils.getString(
												context,
												"is_master_type",
												"").equals("34001")) {
									getMasterMessagesHttp(
											PrefUtils.getString(context,
													"is_master_type", ""),
											masterIdAtPresent,
											getMasterCMD("34001",
													masterMacAtPresent),
											token);
								}

							// 更新用户、设备、情景

							getUserListHttp(masterIdAtPresent, token);
							// For the login flags, this device request runs in parallel with the
							// user request just before it and the scene request after it. The
							// device callback continues to shortcut keys and floors, floors lead
							// to rooms, and rooms report success; the scene callback continues to
							// scene shortcuts. If a failure in any of them comes first, it ends
							// the flow instead.
							getDeviceListHttp(masterIdAtPresent, token);
							getSceneListHttp(masterIdAtPresent, token);
						}

					} else {
						// A non-200 code shows the server msg and reports failure. A JSON error
						// anywhere above, including after some tables were already cleared, also
						// reports failure.
						To.tos(context, "登录获取错误！" + msg);
						exitGetAllDataFailing();
					}
				} catch (JSONException e) {
					exitGetAllDataFailing();
					e.printStackTrace();
				}
			}

					@Override
					public void onFailure(HttpException error, String msg) {
					To.tos(context, "登录获取网络失败");
					exitGetAllDataFailing();
				}

			});
	}

	// >>>>>>>>>>查询主机列表---------
	public void getMastersListHttp(String token) {
		// Refreshes only the master table from the token-authenticated list. The table is emptied,
		// each master is stored under userIdAtPresent, and the present master updates the
		// current-master fields, which are not written to preferences here. Success is reported
		// right after the loop.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_list,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("查询主机列表新:" + result);
						try {
							JSONObject objAll = new JSONObject(result);
							String code = objAll.optString("code");
							String msg = objAll.optString("msg");
							if (code.equals("200")) {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								masterDao.delete();
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									// This endpoint names the MAC master_mac, while the login
									// reply uses mac. Its type values are stored without the 2/3
									// mapping.
									String zigbeemac = objAll
											.optString("master_mac");
									String masterid = objAll
											.optString("master_id");
									String mastername = objAll
											.optString("master_name");
									String oneNetId = objAll
											.optString("onenet_id");
									String onLine = objAll.optString("online");
									String present = objAll
											.optString("present");
									String type = objAll.optString("type");
									String access = objAll
											.optString("access");
									if (present.equals("1")) {
										masterIdAtPresent = masterid;
										masterMacAtPresent = zigbeemac;
										oneNetMasterIdAtPresent = oneNetId;
									}

									masterDao.add(masterid, userIdAtPresent,
											oneNetId, mastername, onLine,
											present, type, zigbeemac);

								}

								exitGetAllDataSuccess();
							} else {
								To.tos(context, "获取错误！" + msg);
								exitGetAllDataFailing();
							}
						} catch (JSONException e) {
							exitGetAllDataFailing();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>>>获取主机列表
	public void getMastersHttp(String mobile, String password) {
		// Uses the login endpoint to read the account's masters without touching device or scene
		// data. It stores the token, user, masters and current master the way newLoginHttp does,
		// but clears only the master table and reports success directly, whether or not there are
		// masters.
		To.log("user:" + mobile);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8")+"&clientTpye=1", "UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_newLogin, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("查询主机列表:" + result);
						try {
							JSONObject objAll = new JSONObject(result);
							String code = objAll.optString("code");
							String msg = objAll.optString("msg");
							if (code.equals("200")) {
								String data = objAll.optString("data");
								JSONObject dataObj = new JSONObject(data);
								data = dataObj.optString("user");
								objAll = new JSONObject(data);
								token = objAll.optString("token");
								String userid = objAll.optString("userid");
								String username = objAll.optString("username");
								userIdAtPresent = userid;
								To.log("userid:" + userid);

								JSONArray jsonarray = dataObj.getJSONArray("master");
								int jsonarrayLength = jsonarray.length();
								masterDao.delete();
								String masterid = "";
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String zigbeeMac = objAll.optString("mac");
									masterid = objAll
											.optString("master_id");
									String mastername = objAll
											.optString("master_name");
									String oneNetId = objAll
											.optString("onenet_id");
									String onLine = objAll.optString("online");
									String present = objAll
											.optString("present");
									String type = objAll.optString("type");
									if (type.equals("2")) {
										type = "34001";
									} else if (type.equals("3")) {
										type = "34000";
									}
									String access = objAll
											.optString("access");
									if (access.equals("1")) {
										PrefUtils.setString(context,
												"is_admian_userid", userid);
									}
									if (present.equals("1")) {
										masterIdAtPresent = masterid;
										masterMacAtPresent = zigbeeMac;
										oneNetMasterIdAtPresent = oneNetId;
										userIdAtPresent = userid;

										PrefUtils.setString(context,
												"is_user_authority", access);
										To.log(" 权限：" + access + " masterMacAtPresent:" + masterMacAtPresent);
									}
									masterDao
											.add(masterid, userid, oneNetId,
													mastername, onLine,
													present, type, zigbeeMac);
								}
								settingTAG(userIdAtPresent);
								PrefUtils.setString(context, "is_userid",
										userIdAtPresent);
								PrefUtils.setString(context, "is_user_token",
										token);
								PrefUtils.setString(context,
										"is_masterid_atpresent",
										masterIdAtPresent);
								PrefUtils.setString(context,
										"is_mastermac_atpresent",
										masterMacAtPresent);
								PrefUtils.setString(context,
										"is_onenetmasterid_atpresent",
										oneNetMasterIdAtPresent);
								PrefUtils
										.setString(context, "is_user_name", username);
								intent1.putExtra("flag", "Update-token");
								context.sendBroadcast(intent1);
								PrefUtils.setBoolean(context,
										"is_LOGIN",
										true);
								To.log("保存登录的账号:" + mobile);
								// The no-master case blanks the current-master keys and sets
								// authority "0", but unlike newLoginHttp it does not set
								// is_master_type.
								if (jsonarrayLength == 0) {
									getWeatherHttp("");
									PrefUtils.setString(context,
											"is_masterid_atpresent", "");
									To.tos(context,
											"当前用户未添加主机！");
									PrefUtils.setString(context,
											"is_masterid_atpresent", "");
									PrefUtils
									.setString(context,
											"is_onenetmasterid_atpresent",
											"");

									PrefUtils.setString(context,
											"is_user_authority", "0");
									exitGetAllDataSuccess();
								} else {
								// 更新PrefUtils masterid
									if (masterIdAtPresent.equals("")) {
										// Same fallback as in newLoginHttp: an empty current id
										// takes the last master from the loop.
										masterIdAtPresent = masterid;
									}
									PrefUtils.setString(context,
											"is_masterid_atpresent",
											masterIdAtPresent);
									PrefUtils
											.setString(context,
													"is_onenetmasterid_atpresent",
													oneNetMasterIdAtPresent);
									exitGetAllDataSuccess();
								}
							} else {
								To.tos(context, "获取错误！" + msg);
								exitGetAllDataFailing();
							}
						} catch (JSONException e) {
							exitGetAllDataFailing();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>获取主机信息的命令
	private String getMasterCMD(String type, String masterMac) {
		// Builds the JSON command for the master, in the form
		// {"cmd":"get","type":…,"master_mac":…}, with the type string passed through
		// To.strNumToIntNum. A JSONException is only printed, leaving whatever keys were already
		// put.
		JSONObject jo = new JSONObject();
		try {
			jo.put("cmd", "get");
			jo.put("type", To.strNumToIntNum(type));
			jo.put("master_mac", masterMac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cmd = jo.toString();
		To.log("获取主机信息cmd:" + cmd);
		return cmd;
	}

	// >>>>>>>>>>获取主机信息--------
	public void getMasterMessagesHttp(String typeNew, String masterid,
			String cmd, String token) {
		// Sends cmd to the master through the zigbee command endpoint and copies parts of the
		// reply into preferences. For typeNew "34002", the alarm and doorbell trigger ids are set
		// to "-1" first, so they stay "-1" when the request fails or the reply does not supply
		// them.
		To.log("默认情景 获取主机信息:master_id=" + masterid + "&cmd="
				+ cmd);
		if (typeNew.equals("34002")) {
			PrefUtils.setString(context, "is_master_scene_alarm", "-1");
			PrefUtils.setString(context, "is_master_scene_doorbell", "-1");
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// The cmd JSON is placed in the form body as it is, without URL encoding.
			StringEntity body = new StringEntity("master_id=" + masterid
					+ "&cmd=" + cmd, "UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("默认情景 获取主机信息result:" + result);
						try {
							JSONObject objAll = new JSONObject(result);
							String code = objAll.optString("code");
							String msg = objAll.optString("msg");
							if (code.equals("200")) {
								String data = objAll.optString("data");
								objAll = new JSONObject(data);
								String type = "";
								// Only a reply whose data has a type is read. Type "34002"
								// supplies the alarm and doorbell trigger ids from the alter and
								// doorbell objects, and any such reply that has wifi stores its
								// sta_ssid as is_master_wifi.
								if (objAll.has("type")) {
									type = objAll.optString("type");
									if (type.equals("34002")) {
										JSONObject objAlter = new JSONObject(
												objAll.optString("alter"));

										JSONObject objDoorbell = new JSONObject(
												objAll.optString("doorbell"));
										To
												.log("默认情景 获取主机信息alter:"
														+ objAlter.optString("trigger_id"));
										PrefUtils
												.setString(
														context,
														"is_master_scene_alarm",
														objAlter.optString("trigger_id"));

										PrefUtils
												.setString(
														context,
														"is_master_scene_doorbell",
														objDoorbell.optString("trigger_id"));
									}
									if (objAll.has("wifi")) {
										objAll = new JSONObject(
												objAll.optString("wifi"));
										PrefUtils.setString(context,
												"is_master_wifi",
												objAll.optString("sta_ssid"));
									}

								}
							} else {
								// A non-200 code broadcasts GetAllDataOfHttp-MASTER-TYPE. Like a
								// network failure, it leaves ended untouched, so the main flow
								// carries on.
								intent1.putExtra("flag",
										"GetAllDataOfHttp-MASTER-TYPE");
								context.sendBroadcast(intent1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "网络失败");
					}
				});
	}

	// >>>>>>>>>>获取设备数据
	public void getDeviceListHttp(final String masterid, final String token) {
		// Replaces the whole device table and device-key table with the server list for masterid,
		// then starts follow-up requests chosen by the flag. Each device row is stored, and its
		// setting array is then expanded into key rows unless its type is in the excluded list.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取设备列表result:" + result);
						JSONObject objAll = null;
						// A body that cannot be parsed reports failure and returns before any
						// table is touched.
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								// Both tables are emptied right after the data array is read, so
								// the stored devices and keys match this reply only.
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								deviceDao.delete();
								deviceKeyDao.delete();
								// is_music_have is reset before the loop. Each device of type
								// "34101" or "34111" then writes its mac there, so the last such
								// device wins, and the key stays empty when there is none.
								PrefUtils.setString(context, "is_music_have", "");
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String deviceType = objAll
											.optString("type");
									if (deviceType.equals("20731")) {
										To.log("deviceObj:"
												+ objAll.toString());
									}
									String master_id = objAll
											.optString("master_id");
									String deviceid = objAll.optString("id");
									String roomid = objAll
											.optString("room_id");
									String deviceName = objAll.optString("name");
									String deviceTypeIco = objAll
											.optString("icon");// 设备类型逻辑图片路径
									String devicePic = objAll
											.optString("setting");
									String deviceState = objAll
											.optString("status");
									String devid = objAll.optString("devid");
									String deviceMac = objAll.optString("mac");
									String newDeviceMac = objAll.optString("master_mac");
									// A device without its own master_mac is stored with the
									// current master's MAC.
									if(newDeviceMac.equals("")){
										newDeviceMac = masterMacAtPresent;
									}
									String battery = "";
									// For type "25911", the stored setting value is replaced by
									// is_password and battery is filled in; every other type
									// stores an empty battery.
									if (deviceType.equals("25911")) {
										battery = objAll.optString("battery");
										devicePic = objAll.optString("is_password");
									}else if(deviceType.equals("34101")||deviceType.equals("34111")){
										PrefUtils.setString(context, "is_music_have", deviceMac);
									}
									deviceDao.add(master_id, deviceid, roomid,
											deviceName, deviceType,
											deviceTypeIco, devicePic,
											deviceState, devid, deviceMac, newDeviceMac, battery);
									if (!deviceType.equals("22111")
											&& !deviceType.equals("26311")
											&& !deviceType.equals("27111")
											&& !deviceType.equals("25911")
											&& !deviceType.equals("21311")
											&& !deviceType.equals("21321")
											&& !deviceType.equals("20911")) {
										// Each setting entry must have icon, name, order, ch and
										// status. getString throws on a missing key, which stops
										// the rest of this device's entries but keeps those
										// already added, logs the error, and moves on to the next
										// device.
										if (devicePic.length() != 0) {
											JSONArray jsonSettingarray;
											try {
												jsonSettingarray = new JSONArray(
														devicePic);
												int jsonSettingarrayLength = jsonSettingarray
														.length();
												for (int k = 0; k < jsonSettingarrayLength; k++) {
													JSONObject settingObj = jsonSettingarray
															.getJSONObject(k);
													String keyPic = settingObj
															.getString("icon");
													String keyName = settingObj
															.getString("name");
													String keyOrder = settingObj
															.getString("order");
													String ch = settingObj
															.getString("ch");
													String keyState = settingObj
															.getString("status");
													// These types carry a level for each key and store
													// it in the last column; the other types store the
													// device mac there instead.
													if (deviceType
															.equals("20211")
															|| deviceType
																	.equals("20221")
															|| deviceType
																	.equals("20311")
															|| deviceType
																	.equals("20321")
															|| deviceType
																	.equals("20411")
															|| deviceType
																	.equals("20511")
															|| deviceType
																	.equals("20611")
															|| deviceType
																	.equals("26211")) {
														String level = settingObj
																.getString("level");
														deviceKeyDao
																.add(master_id,
																		deviceid,
																		devid,
																		ch,
																		keyName,
																		keyPic,
																		keyState,
																		keyOrder,
																		deviceType,
																		level);
													} else {
														// Adjustments for the remaining types: "25211" uses
														// last_update as the key state; a name or icon that
														// came back as the text "null" falls back to the
														// device's name or icon; and "20711" stores the
														// whole setting string as the key order.
														if (deviceType
																.equals("25211")) {
															keyState = settingObj
																	.getString("last_update");
														}
														if (keyName.toString()
																.equals("null")) {
															keyName = deviceName;
														}
														if (keyPic.toString()
																.equals("null")) {
															keyPic = deviceTypeIco;
														}

														if (deviceType
																.equals("20711")) {
															keyOrder = devicePic;
														}

														deviceKeyDao.add(
																master_id,
																deviceid,
																devid,
																ch,
																keyName,
																keyPic,
																keyState,
																keyOrder,
																deviceType,
																objAll.optString("mac"));
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
												To
														.log("设备json错误！");
											}
										}
									}
									// Sub-device lists for type "22111" are fetched under every
									// flag except ADD-UPDATA-DEVICE and DEl-DEVICE. Those requests
									// never call the exit methods, so they do not change the
									// reported result.
									if (!flag.equals("ADD-UPDATA-DEVICE") && !flag.equals("DEl-DEVICE")) {
										if (deviceType.equals("22111")) {
											getRFDeviceListHttp(masterid, deviceid, deviceType, token);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("设备json错误！");
							}
							// The follow-ups run even when parsing above failed partway.
							// ADD-UPDATA-DEVICE fetches shortcut keys, floors and users;
							// DEl-DEVICE fetches scenes, which end in scene shortcuts;
							// UPDATE-ALL-DATA fetches scenes and floors; any other flag fetches
							// shortcut keys and floors. Wherever floors are fetched, the room
							// reply at the end of that chain reports success.
							if (flag.equals("ADD-UPDATA-DEVICE")) {
								getShortcatKeyListHttp(userIdAtPresent,
										masterIdAtPresent, token);
								getFloorListHttp(masterIdAtPresent, token);
								getUserListHttp(masterIdAtPresent, token);
							} else if(flag.equals("DEl-DEVICE")){
								getSceneListHttp(masterIdAtPresent, token);
							}else if(flag.equals("UPDATE-ALL-DATA")){
								getSceneListHttp(masterIdAtPresent, token);
								getFloorListHttp(masterIdAtPresent, token);
							}else {
								getShortcatKeyListHttp(userIdAtPresent,
										masterIdAtPresent, token);
								getFloorListHttp(masterIdAtPresent, token);
							}
						} else {
							To.tos(context, "设备获取错误！" + msg);
							exitGetAllDataFailing();
							// When msg is the server's text for an invalid account or token, the
							// ExitAgainLogin screen is started after the failure has been
							// reported.
							if (msg.equals("账号或者token无效，请重新登入"))  {
								Intent intent = new Intent();
								intent.setClass(context, ExitAgainLogin.class);
								context.startActivity(intent);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "设备获取网络失败");
						exitGetAllDataFailing();
					}
				});
	}

	// >>>>>>>>>>>转发器设备列表
	public void getRFDeviceListHttp(String masterid, String device_id,
			final String type, String token) {
		// Replaces the stored sub-devices of one device. Rows for masterid and device_id are
		// deleted, then each listed item is stored under masterid with an empty floor id. Errors
		// are only shown or logged and never reach the exit methods.
		To.log("device_id:" + device_id);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid
					+ "&device_id=" + device_id + "&type=" + type, "UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_rf_get_devices, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取设备列表result:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								rfDeviceDao.deleteOfMIdandDId(masterid,
										device_id);
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String deviceid = objAll
											.optString("device_id");
									String rfDeviceId = objAll.optString("id");
									String dataid = objAll.optString("dataid");
									String name = objAll.optString("name");
									String icon = objAll.optString("icon");
									String floor_id = "";
									String room_id = objAll.optString("room_id");
									// This local type shadows the request's type parameter, so
									// each row keeps the type that the server gives for that item.
									String type = objAll.optString("type");
									String setting = objAll.optString("setting");
									String rfCode = objAll.optString("code");
									rfDeviceDao.add(masterid, deviceid,
											rfDeviceId, dataid, type, name,
											icon, floor_id, room_id, setting,
											rfCode);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("设备json错误！");
							}
						} else {
							To.tos(context, "转发器设备获取错误！" + msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "转发器设备获取网络失败");
					}
				});
	}

	// >>>>>>>>>>获取用户列表
	public void getUserListHttp(String masterid, final String token) {
		// Replaces the users of masterid and refreshes is_user_authority from the entry whose
		// userid equals the stored is_userid. If that entry has access "1", for example, authority
		// becomes "1" whatever the login set. Success is reported here only for flag USER.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_user, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取用户列表result:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// Rows are deleted for this master only, so the cached user lists
								// of other masters stay in place.
								userDao.deleteOfmasterId(masterid);
								String userAtPresentId = PrefUtils.getString(context,
										"is_userid", "");
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String mUserId = objAll
											.optString("userid");
									String mUserName = objAll
											.optString("username");
									String mUserPhone = objAll
											.optString("mobile");
									String mUserAuthority = objAll
											.optString("access");
									if (mUserId.equals(userAtPresentId)) {
										PrefUtils.setString(context,
												"is_user_authority", mUserAuthority);
									}
									userDao.add(mUserId, masterid,
											mUserName, mUserPhone, "",
											mUserAuthority, "");
								}
								if (flag.equals("USER")) {
									exitGetAllDataSuccess();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("用户json错误！");
								exitGetAllDataFailing();
							}
						} else {
							To.tos(context, "用户获取错误！" + msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "用户获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>>获取情景快捷设备列表
	public void getShortcatSceneListHttp(final String userID,
			String masterid, String token) {
		// Replaces the scene shortcuts of userID and masterid with the server list, then
		// broadcasts updeShortcatSceneData so the main screen refreshes even after the flow has
		// already reported success. For flag DEl-DEVICE, this is where success is reported.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_shortcut,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取快捷情景getShortcatSceneListHttp:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								shortcatSceneDao.delete(userID,
										masterid);
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String shorutcut_id = objAll
											.optString("id");
									String userid = objAll.optString("userid");
									String master_id = objAll
											.optString("master_id");
									String scene_id = objAll
											.optString("scene_id");
									String order = objAll.optString("order");
									String devid = objAll.optString("devid");
									
									shortcatSceneDao.add(shorutcut_id, userid, master_id, scene_id, order, devid, "");

								}
								// 情景快捷可能在登录成功之后才到，主界面据此刷新
								context.sendBroadcast(new Intent("com.example.communication.RECEIVER").putExtra("flag", "updeShortcatSceneData"));
								
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("情景快捷json错误！");
								exitGetAllDataFailing();
							}
							// This check also runs after a JSON error, but the failure call inside
							// the catch has already set ended, so the success call then returns at
							// once.
							if (flag.equals("DEl-DEVICE")) {
								exitGetAllDataSuccess();
							}
						} else {
							To.tos(context, "情景快捷获取错误！" + msg);
							exitGetAllDataFailing();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "情景快捷获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>>获取快捷设备列表
	public void getShortcatKeyListHttp(String userid, String masterid,
			String token) {
		// Replaces the device shortcuts of userid and masterid, storing each one under
		// userIdAtPresent, then broadcasts updeShortcatKeyDate for the main screen. It reports
		// failure on errors but never success; success comes from the parallel floor and room
		// chain.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_device_shortcut,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取快捷设备getShortcatKeyListHttp:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								shortcatKeyDao.delete(userid,
										masterid);
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									
									String shorutcut_id = objAll
											.optString("shortcut_id");
									String master_id = objAll
											.optString("master_id");
									String deviceId = objAll
											.optString("device_id");
									String devid = objAll
											.optString("devid");
									// The order column holds the same value as the shortcut id.
									String order = objAll
											.optString("shortcut_id");
									String type = objAll.optString("type");
									String icon = objAll.optString("icon");
									String name = objAll.optString("name");
									String status = objAll.optString("status");
									String room_name = objAll.optString("room_name");
									
									// For these types the channel slot holds dataid; for every
									// other type it holds ch.
									if (type.equals("12211") || type.equals("12311")
											|| type.equals("12411") || type.equals("12511")
											|| type.equals("12611") || type.equals("12711")
											|| type.equals("12811") || type.equals("12911")
											|| type.equals("13911")) {
										String dataid = objAll
												.optString("dataid");
										shortcatKeyDao.add(shorutcut_id,
												userIdAtPresent, master_id,
												deviceId, devid,
												dataid, order, type, icon, name,room_name,
												status, "");
										
									} else {
										String ch = objAll.optString("ch");
										shortcatKeyDao.add(shorutcut_id,
												userIdAtPresent, master_id,
												deviceId, devid,
												ch, order, type, icon, name,room_name,
												status, "");
									}
								}
								// 按键快捷可能在登录成功之后才到，主界面据此刷新
								context.sendBroadcast(new Intent("com.example.communication.RECEIVER").putExtra("flag", "updeShortcatKeyDate"));
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("按键json错误！");
								exitGetAllDataFailing();
							}
						} else {
							To.tos(context, "按键获取错误！" + msg);
							exitGetAllDataFailing();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "按键获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}
	

	// >>>>>>>>>>>获取情景列表
	public void getSceneListHttp(String masterid, String token) {
		// Replaces the scenes of masterid and reports success here for flag UPDATA-SCENE. Scene
		// shortcuts are requested afterwards on any 200 reply, even if parsing failed partway.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_lists, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取情景result:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								sceneDao.deleteOfMasterId(masterid);
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String sceneID = objAll.optString("id");
									String sceneIco = objAll.optString("icon");
									String sceneName = objAll.optString("name");
									String cbMessage = objAll
											.optString("is_push");
									String message = objAll.optString("message");
									String enable = objAll.optString("enable");
									String devId = objAll.optString("devid");
									String action = objAll.optString("action");
									String condition = objAll
											.optString("condition");
									String conditionType = objAll
											.optString("condition_type");
									
									// Every scene is stored with floor id "1", while the room
									// comes from the server's roomId key.
									String floorId = "1";
									String roomId = objAll.optString("roomId");
									sceneDao.add(masterid, sceneID, sceneIco,
											sceneName, cbMessage, message,
											enable, devId, action, condition,
											conditionType, floorId, roomId);
								}
								if (flag.equals("UPDATA-SCENE")) {
									exitGetAllDataSuccess();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("情景json错误！");
								exitGetAllDataFailing();
							}
							// 获取情景快捷列表
							getShortcatSceneListHttp(userIdAtPresent,
									masterid, token);
						} else {
							To.log("情景获取错误！" + msg);
							exitGetAllDataFailing();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "情景获取网络失败");
						exitGetAllDataFailing();
					}
				});
	}

	// >>>>>>>>>>>>获取楼层
	public void getFloorListHttp(String masterid, String token) {

		// Replaces the floor table and passes the first floor's id to getRoomListHttp as the
		// default for rooms that have no floor. With floors "7" then "9", such rooms get "7"; with
		// no floors, a default floor with id "1" is stored for the current master and "1" is
		// passed on.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// Here, unlike the other requests, the master id goes through To.strNumToIntNum before
			// it is put into the body.
			StringEntity body = new StringEntity("master_id="
					+ To.strNumToIntNum(masterid), "UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_lists, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取楼层列表result:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {

								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								floorDao.delete();
								String floor_id = "1";
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String master_id = objAll
											.optString("master_id");
									String deviceid = objAll.optString("id");
									if (i==0) {
										floor_id = deviceid;
									}
									String deviceName = objAll.optString("name");
									// Floors take their order from sort, while rooms read order.
									int roomOrder = objAll.optInt("sort");
									floorDao.add(deviceid, deviceName, "",
											master_id, roomOrder, "");
									
								}
								if (jsonarrayLength == 0) {
									floorDao.add("1", "默认楼层", "",
											masterIdAtPresent, 1, "");
								}
								// 获取房间数据
								getRoomListHttp(masterIdAtPresent, floor_id,
										token);
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("楼层表json错误！");
								exitGetAllDataFailing();
							}

						} else {
							To.tos(context, "楼层获取错误！" + msg);
							exitGetAllDataFailing();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "楼层获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>>>获取房间列表
	public void getRoomListHttp(String masterid, final String floor_id,
			String token) {
		// Replaces the whole room table and ends the floor chain. Weather is requested unless the
		// flag is ADD-UPDATA-DEVICE, and success is reported once all rooms are stored.
		To.log("当前主机id：" + masterid);

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("master_id=" + masterid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_rooms, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取房间列表result:" + result);
						JSONObject objAll = null;
						try {
							objAll = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							exitGetAllDataFailing();
							return;
						}
						String code = objAll.optString("code");
						String msg = objAll.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// 防止重复注册，先删掉
								roomDao.delete();
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String master_id = objAll
											.optString("master_id");
									String roomid = objAll.optString("id");
									String deviceName = objAll.optString("name");
									int roomOrder = objAll.optInt("order");
									String room_floor_id = objAll.optString("floor_id");
									// A room whose floor_id is "null" or "0" is put on the
									// floor_id passed in by getFloorListHttp.
									if (room_floor_id.equals("null") || room_floor_id.equals("0")) {
										room_floor_id = floor_id;
									}
									roomDao.add(roomid, deviceName, "",
											master_id, roomOrder, room_floor_id);
								}
								//获取天气
								if (!flag.equals("ADD-UPDATA-DEVICE")) {
									getWeatherHttp(masterid);
								}
								exitGetAllDataSuccess();
							} catch (JSONException e) {
								e.printStackTrace();
								To.log("房间json错误！");
								exitGetAllDataFailing();
							}
						} else {
							To.tos(context, "房间获取错误！" + msg);
							exitGetAllDataFailing();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "房间获取网络失败");
						exitGetAllDataFailing();
					}

				});
	}

	// >>>>>>>>>>>>获取天气
	public void getWeatherHttp(String masterId) {
		// Fetches weather for masterId, sending the token field and the camel-case key masterId;
		// an empty id is sent when the account has no master. A 200 reply stores city, conditions,
		// temperature, wind, humidity, quality and PM2.5 under the is_weather_ keys and broadcasts
		// updeWeather. Errors never touch ended.
		To.log("登录切换 天气 getWeatherHttp masterId:" + masterId);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("masterId=" + masterId,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_getWeather, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos2(context, "天气error:"+error+"  onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						To.log("天气 result:" + data);
						try {
							JSONObject jo1 = new JSONObject(data);
							String code = jo1.optString("code");
							if (code.equals("200")) {
								JSONObject jo = new JSONObject(jo1.optString("data"));
								String weather = jo.optString("weather");
								String temp = jo.optString("temperature");
								String winddirect = jo
										.optString("wind_direction");
								String windpower = jo.optString("wind_power");
								String humidity = jo.optString("sd");
								String city = jo.optString("area");
								String quality = jo.optString("quality");
								String pm = jo.optString("pm2_5");
								
								PrefUtils.setString(context, "is_weather_city", city);
								PrefUtils.setString(context, "is_weather_weather", weather);
								PrefUtils.setString(context, "is_weather_temp", temp);
								PrefUtils.setString(context, "is_weather_winddirect", winddirect);
								PrefUtils.setString(context, "is_weather_windpower", windpower);
								PrefUtils.setString(context, "is_weather_humidity", humidity);
								PrefUtils.setString(context, "is_weather_quality", quality);
								PrefUtils.setString(context, "is_weather_pm2_5", pm);																		
								intent1.putExtra("flag", "updeWeather");
								context.sendBroadcast(intent1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	// >>>>>>>>>>>>门锁用户列表查询
	public void getUserListHttp(int deviceid, int sceneG_userid, String token) {
		// Overload keyed by an integer device id that posts only device_id to the lock user-list
		// endpoint. Its reply is parsed entry by entry inside the loop, and failures show messages
		// without calling the exit methods.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			StringEntity body = new StringEntity("device_id=" + deviceid,
					"UTF-8");
			params.setBodyEntity(body);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_user_list,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("门锁用户列表:" + result);
						try {
							JSONObject objAll = new JSONObject(result);
							String code = objAll.optString("code");
							String msg = objAll.optString("msg");
							if (code.equals("200")) {
								JSONArray jsonarray = objAll
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								for (int i = 0; i < jsonarrayLength; i++) {
									objAll = jsonarray.getJSONObject(i);
									String mUserId = objAll
											.optString("m_userid");
									String mType = objAll.optString("type");
									String mIsMasterUser = objAll
											.optString("is_master_user");
									String mEnable = objAll.optString("enable");

									int oneNetUserId = objAll
											.optInt("g_userid");
									String pwdName = objAll
											.optString("id");
									String custName = objAll
											.optString("name");
									String validDate = objAll
											.optString("valid_date");
									String isMessage = objAll
											.optString("is_message");
									String isPush = objAll
											.optString("is_push");
								}

							} else {
								To.tos(context, "获取门锁用户失败" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(context, "获取门锁用户网络失败");
					}

				});
	}

}
