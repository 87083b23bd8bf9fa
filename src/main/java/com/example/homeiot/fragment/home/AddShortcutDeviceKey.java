/*
 * Builds a room-grouped picker of devices, or of single device keys, from the local database, and
 * then acts on the item the user taps. onCreate reads the "flag" extra and runs the one init
 * method that matches it. Each init method fills seven parallel per-room lists (name, icon, id,
 * devid, ch, type, state) that share index positions, gives some of them to the adapter, and
 * expands every group. intntActivity, given a group and item position, reads the same positions
 * back and does one of three things: it posts a shortcut or default-music request, it returns a
 * result directly, or it opens a follow-up screen whose result onActivityResult relays to this
 * activity's caller. A successful shortcut post leads to getShortcatKeyListHttp, which rebuilds
 * the local shortcut table, sends a refresh broadcast and finishes.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.MusicPlay;
import com.example.homeiot.R;
import com.example.homeiot.centralizedControlTemp.CentTempMainActivity;
import com.example.homeiot.control.ControlInAir;
import com.example.homeiot.control.ControlInTV;
import com.example.homeiot.control.ControlTemp;
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.control.ControlZMechanicalActivity;
import com.example.homeiot.control.ControlZRarmCoolActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.scene.Dialoghumiture1Activity;
import com.example.homeiot.scene.LockConListActivity;
import com.example.homeiot.scene.OnOrOffDialogActivity;
import com.example.homeiot.scene.OnOrOfftunDialogActivity;
import com.example.homeiot.scene.SceneTempActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//添加快捷设备或按键
public class AddShortcutDeviceKey extends Activity {

	/**
	 * This static handle is set to the latest instance in onCreate and cleared in that instance's
	 * onDestroy. addMusicShortcatKey finishes its own instance directly.
	 */
	public static AddShortcutDeviceKey addShortcutDeviceKey_instance = null;

	/**
	 * Loaded once in onCreate for the current master id. Every init method walks this list to
	 * choose which rooms become groups, so rooms created while the screen is open do not appear.
	 */
	private RoomDao roomDao;
	private List<Room> rooms;

	/**
	 * devices is a scratch list. Each init method fills it with one room's devices through
	 * deviceDao.find and clears it at the end of that room's pass, so every pass starts empty.
	 */
	private DeviceDao deviceDao;
	private List<Device> devices;
	/**
	 * deviceKeys is a scratch list for one device's keys. Each branch that uses it clears it
	 * before filling it, because it is shared across every device and every init method.
	 */
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;

	/**
	 * Used only in getShortcatKeyListHttp, where the rows for one user and master are deleted and
	 * then rebuilt from the server reply.
	 */
	private ShortcatKeyDao shortcatKeyDao;

	private ExpandableListView expandableListView;
	LinearLayout ll_back;
	LinearLayout ll_add;
	TextView tv_titlename;

	/**
	 * Read from preferences with "" as the default. It scopes every DAO query here and is sent as
	 * master_id in the shortcut requests.
	 */
	private String MasterIdAtPresent;
	/**
	 * Chooses the build mode in onCreate and the action in intntActivity. It is also copied into
	 * each launch intent as the "flag" extra, although several branches later overwrite that
	 * extra.
	 */
	private String flag;
	/**
	 * Both lists are parallel and hold one entry per kept room. Index i of each is also group
	 * position i in the expandable list, so the two must always be added to together.
	 */
	private List<String> groupRoomNameList;
	private List<String> groupRoomIdList;

	/**
	 * Builders for the room being processed. They are recreated at the start of each room's pass,
	 * attached to the matching outer list at its end, and the field is then set to null.
	 */
	private List<String> itemGridDeviceNameList;
	private List<Integer> itemGridDeviceIconList;
	private List<String> itemGridDeviceIdList;
	private List<String> itemGridDeviceDevidList;
	private List<String> itemGridDeviceChList;
	private List<String> itemGridDeviceTypeList;
	private List<String> itemGridDeviceStateList;
	/**
	 * Outer lists indexed as [group][item]. Items in the same position across all seven lists
	 * describe the same tile. itemDeviceChList holds a key channel for keyed devices, "1" for
	 * whole-device tiles, and the device MAC in music mode.
	 */
	private List<List<String>> itemDeviceNameList;
	private List<List<Integer>> itemDeviceIconList;
	private List<List<String>> itemDeviceTypeList;
	private List<List<String>> itemDeviceIdList;
	private List<List<String>> itemDeviceDevidList;
	private List<List<String>> itemDeviceChList;
	private List<List<String>> itemDeviceStateList;

	/**
	 * geticonTostr turns a stored icon value into the Integer kept in the icon lists. Device tiles
	 * pass it the device icon type and key tiles pass it the key icon.
	 */
	private GetDeviceMessageForType getIconToStr;
	private String userId;
	/**
	 * The waiting popup is shown while a network call is running and is dismissed in that call's
	 * callbacks.
	 */
	private PopupWindow mPopupWindow;
	private View popupView;
	/**
	 * Keeps 1 when the "is_version" preference is absent, because the current value is passed as
	 * the default to PrefUtils.getInt.
	 */
	private int version = 1;
	/**
	 * Sent as the "token" header on every request made here.
	 */
	private String token;
	/**
	 * One broadcast intent is reused for each refresh. getShortcatKeyListHttp puts its "flag"
	 * extra on it just before sending, so a repeat send replaces that extra rather than adding a
	 * second one.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate loads the preferences, the DAOs and the waiting popup before it builds the
		// list, because every init method depends on MasterIdAtPresent, rooms and the DAO fields
		// set here.
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.main_house_fragment);
		// The static handle is set before any other work. From this point it points at the newest
		// instance until that instance's onDestroy runs.
		addShortcutDeviceKey_instance = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		// This layout shows the back control and hides the add control, so the screen is reached
		// only as a picker and left through back or finish.
		ll_back.setVisibility(View.VISIBLE);
		ll_add.setVisibility(View.INVISIBLE);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		expandableListView = (ExpandableListView) findViewById(R.id.el_house);
		// This view is shown when the adapter has no groups, for example when no room of the
		// current master holds a matching device type.
		expandableListView.setEmptyView(findViewById(R.id.tv_noMessage));

		// Without a stored master id every query runs with "", and the lists are built only from
		// rows stored under that value.
		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent",
				"");
		userId = PrefUtils.getString(this, "is_userid", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);
		token = PrefUtils.getString(this.getApplication(), "is_user_token",
				"");
		//等待弹窗
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// The last argument makes the popup focusable, so it takes input while it is showing. The
		// empty bitmap background is set so that outside touches can dismiss it on platform
		// versions that require a background for that.
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap)null));

		// The rooms are copied into a local list, so later changes to the database do not alter
		// this list while the screen is open.
		roomDao = new RoomDao(this);
		rooms = new ArrayList<Room>();
		rooms.addAll(roomDao.findOfMasterId(MasterIdAtPresent));

		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();

		shortcatKeyDao = new ShortcatKeyDao(this);

		deviceKeyDao = new DeviceKeyDao(getApplicationContext());
		deviceKeys = new ArrayList<DeviceKey>();

		getIconToStr = new GetDeviceMessageForType();
		// The caller must supply the "flag" extra. getStringExtra returns null when it is missing,
		// and the first equals call below would then throw a NullPointerException.
		flag = getIntent().getStringExtra("flag");
		// Five modes are recognised. Any other value sets no title and builds no adapter.
		if (flag.equals("shortcut")) {
			tv_titlename.setText("选择设备");
			initData();
		} else if (flag.equals("sensor")) {
			tv_titlename.setText("选择传感器");
			initDataOfDeviceType();
		} else if (flag.equals("remote")) {
			tv_titlename.setText("选择设备点击触发");
			initRemoteData();
		} else if (flag.equals("scene")) {
			tv_titlename.setText("选择情景执行设备");
			initSceneResultData();
		} else if (flag.equals("music")) {
			tv_titlename.setText("选择首页默认背景音乐");
			initMusicData();
		}
	}

	/**
	 * 根据设备类型查询传感器
	 */
	public void initDataOfDeviceType() {
		// The first pass keeps only the rooms that hold at least one sensor-type device. The
		// second pass builds one grid per kept room.
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			// The || chain stops at the first query that returns a non-empty result. A room with
			// none of these fifteen codes costs fifteen queries. The branches below accept the
			// same fifteen codes.
			if (deviceDao.findOfDeviceType(MasterIdAtPresent,
					rooms.get(i).getRoomId(), "25111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25211").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25411").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25511").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25611").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25711").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25811").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "25911").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "27111").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent,
                    rooms.get(i).getRoomId(), "21311").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent,
                    rooms.get(i).getRoomId(), "21111").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent,
                    rooms.get(i).getRoomId(), "21121").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent,
                    rooms.get(i).getRoomId(), "21131").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent,
                    rooms.get(i).getRoomId(), "21141").size() > 0) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();
		// The loop bound is the kept-room count, so group i here matches groupRoomIdList index i
		// and the same group position in the list.
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();
			devices.addAll(deviceDao.find(MasterIdAtPresent,
					groupRoomIdList.get(i)));
			int ds = devices.size();
			// ds is read after the room's devices are loaded. The loop therefore covers only this
			// room, because devices was cleared at the end of the previous pass.
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				// These types produce one whole-device tile with channel "1" and the state stored
				// on the device record.
				if (type.equals("25111") || type.equals("25211")
						|| type.equals("25311") || type.equals("25411")
						|| type.equals("25511") || type.equals("25611")
						|| type.equals("25811") || type.equals("25911")
						|| type.equals("27111") || type.equals("21311")) {
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());
				} else if (type.equals("25711")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					double d, d1;
					int ch1_value = 26, ch2_value = 56;
					// Both key states are read only when there are exactly two keys. This avoids
					// indexing past the end of deviceKeys.
					if (ks == 2) {
						ch1_value = To.strNumToIntNum(deviceKeys.get(0)
								.getKeyState());
						ch2_value = To.strNumToIntNum(deviceKeys.get(1)
								.getKeyState());
					}
					d = (double) ch1_value / 100;
					d1 = (double) ch2_value / 100;
					String deviceState = ch1_value + "_" + ch2_value;
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(deviceState);
				}else if (type.equals("21111") || type.equals("21121")|| type.equals("21131") || type.equals("21141")) {
                    itemGridDeviceTypeList.add(type);
                    itemGridDeviceNameList.add(devices.get(j).getDeviceName());
                    itemGridDeviceIconList.add(getIconToStr
                            .geticonTostr(devices.get(j).getDeviceIconType()));
                    itemGridDeviceIdList.add(devices.get(j).getDeviceId());
                    itemGridDeviceDevidList.add(devices.get(j).getDevid());
                    itemGridDeviceChList.add("1");
                    itemGridDeviceStateList.add(devices.get(j).getDeviceState());

                }

			}
			// Each finished builder list is attached before its field is set to null. The outer
			// lists keep the references, so the room's items survive the reset.
			itemDeviceNameList.add(itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			// Clearing the list here is required. Without it the next room's find would add to
			// this room's devices, and tiles would be repeated under later rooms.
			devices.clear();
		}

		// The adapter gets the names, types, icons and states. Ids, devids and channels stay only
		// in the activity, where intntActivity reads them by the same positions.
		MyExpandableListViewHouseShortcutAdapter adapter = new MyExpandableListViewHouseShortcutAdapter(
				this, groupRoomNameList, itemDeviceNameList,
				itemDeviceTypeList, itemDeviceIconList, itemDeviceStateList,
				0, this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		// The count is read straight after setAdapter, while every group is still collapsed. The
		// flat row count therefore equals the group count, and since it is read once, expanding
		// groups inside the loop does not change the bound.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	/**
	 * 根据设备类型-快捷设备查询设备
	 */
	public void initData() {
		// initData builds the shortcut picker. It uses the same two-pass shape, with a wider set
		// of device types and several kinds of tile.
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			// This room filter is kept apart from the branch tests further down. A room can pass
			// here, for example through type "1" or "20421", and still get an empty grid if none
			// of its devices matches a branch. A room with no match costs all twenty-eight queries.
			if (deviceDao.findOfDeviceType(MasterIdAtPresent,
					rooms.get(i).getRoomId(), "1").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20221").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20321").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20411").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20121").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20131").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20141").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20211").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20421").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20511").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20611").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20711").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20911").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20811").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20821").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20831").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "22111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "26311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "34101").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21211").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "26211").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "27111").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "25911").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21311").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "20731").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21321").size() > 0) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();
		// Each kept room gets one grid. Its tiles come either from the device record or, for keyed
		// types, from each key of the device.
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();
			devices.addAll(deviceDao.find(MasterIdAtPresent,
					groupRoomIdList.get(i)));
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				// Keyed types give one tile per key. The tile takes its name, icon, channel and
				// state from the key. A device of these types with no stored keys adds no tile.
				if (type.equals("20111") || type.equals("20121")
						|| type.equals("20131") || type.equals("20141")
						|| type.equals("20811") || type.equals("20821")
						|| type.equals("20831") || type.equals("21211")) {
					// The key list is cleared before filling, because the previous device's keys
					// would otherwise stay at the front of the list and be read as this device's
					// keys.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					To.log("ks:" + ks);
					for (int k = 0; k < ks; k++) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(deviceKeys.get(k)
								.getKeyName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(deviceKeys.get(k).getKeyIcon()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add(deviceKeys.get(k).getCh());
						itemGridDeviceStateList.add(deviceKeys.get(k)
								.getKeyState());
						To.log("deviceKeys.get(k).getKeyOrder():"
								+ deviceKeys.get(k).getKeyOrder()
								+ " deviceKeys.get(k).getKeyState():"
								+ deviceKeys.get(k).getKeyState());
					}
				} else if (type.equals("22111") || type.equals("26311")
						|| type.equals("27111") || type.equals("25911")
						|| type.equals("21311") || type.equals("20731") || type.equals("20911")
						|| type.equals("21321")) { // 集中温控：点开后选通道
					// Whole-device tile: the channel is "1" and the state comes straight from the
					// device record.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());

				} else if (type.equals("20211") || type.equals("20221")) {
					// This branch, like the next, adds a tile only when the device has at least
					// one key, because the state is read from key 0.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					if(ks>0){
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState = "0";
						// A key state of "0" shows as off. Any other state shows the first key's
						// level divided by 10 with integer division, as a bare number (the tile adds the
						// percent sign), so level "655" gives "65".
						if (deviceKeys.get(0).getKeyState().equals("0")) {
							tgState = "关";
						} else {
							tgState = To.strNumToIntNum(deviceKeys.get(0)
									.getLevel()) / 10
									+ "";
						}
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("20311") || type.equals("20321")
						|| type.equals("20411") || type.equals("20511") || type.equals("20611") || type.equals("26211")) {
					// The device gets a tile only if it has at least one key, so a device with no
					// keys does not appear in this room's grid.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					if (deviceKeys.size() > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList
								.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						// The key state is not read on this path; level "300" gives "30" (the tile adds the percent sign) whatever
						// that state is.
						String tgState = To.strNumToIntNum(deviceKeys
								.get(0).getLevel())
								/ 10 + "";
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("34101")) {
					// This type adds one whole-device tile using the stored device state.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());

				} else if (type.equals("20711")) {
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					// The stored isOften value is wrapped as "{setting:" + value + "}", so it must
					// be a JSON array whose first object has a "status" field. The value
					// [{"status":"1"}] shows as "开". A parse failure or an empty array leaves
					// tgState at "0", which shows "关". A missing status gives "", which also shows
					// "开".
					String tgState = "0";
					String setting = "{setting:"
							+ devices.get(j).getIsOften()
							+ "}";
					try {
						JSONObject settingObj = new JSONObject(setting);
						JSONArray jsonarray = settingObj
								.getJSONArray("setting");
						JSONObject dataObj = jsonarray.getJSONObject(0);
						tgState = dataObj.optString("status");
						int level = dataObj.optInt("level");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (tgState.equals("0")) {
						tgState = "关";
					} else {
						tgState = "开";
					}
					itemGridDeviceStateList.add(tgState);

				}

			}
			// This hand-off runs for every kept room, even when no branch matched. Such a room
			// still gets a group, with an empty grid.
			itemDeviceNameList.add(itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			// Clearing here keeps each room's devices out of the next room's pass.
			devices.clear();
		}

		// The same adapter class and arguments are used as in the sensor mode, so the tiles differ
		// only in the lists built above.
		MyExpandableListViewHouseShortcutAdapter adapter = new MyExpandableListViewHouseShortcutAdapter(
				this, groupRoomNameList, itemDeviceNameList,
				itemDeviceTypeList, itemDeviceIconList, itemDeviceStateList,
				0, this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * 根据设备类型-创建场景查询设备
	 */
	public void initSceneResultData() {
		// initSceneResultData picks a device for a scene action. Its room filter and tile rules
		// closely follow initData.
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			// A room with no match costs all twenty-eight queries. Rooms that pass only through
			// type "1" or "20421" get an empty grid.
			if (deviceDao.findOfDeviceType(MasterIdAtPresent,
					rooms.get(i).getRoomId(), "1").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "20221").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "20321").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "20411").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "20111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20121").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20131").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20141").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20211").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20421").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20511").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20611").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20711").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20911").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20811").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20821").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20831").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "22111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "26311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "34101").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21211").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
					.get(i).getRoomId(), "26211").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "27111").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21311").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "20731").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "21321").size() > 0
                    || deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
                    .get(i).getRoomId(), "34111").size() > 0
            ) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();
		// Each room's pass must end by clearing devices, as in the other modes, so that find
		// results do not pile up.
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();
			devices.addAll(deviceDao.find(MasterIdAtPresent,
					groupRoomIdList.get(i)));
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				// The item rules match initData, except that 25911 is not listed here and 34111
				// is.
				if (type.equals("20111") || type.equals("20121")
						|| type.equals("20131") || type.equals("20141")
						|| type.equals("20811") || type.equals("20821")
						|| type.equals("20831") || type.equals("21211")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					To.log("ks:" + ks);
					for (int k = 0; k < ks; k++) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(deviceKeys.get(k)
								.getKeyName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(deviceKeys.get(k).getKeyIcon()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add(deviceKeys.get(k).getCh());
						itemGridDeviceStateList.add(deviceKeys.get(k)
								.getKeyState());
						To.log("deviceKeys.get(k).getKeyOrder():"
								+ deviceKeys.get(k).getKeyOrder()
								+ " deviceKeys.get(k).getKeyState():"
								+ deviceKeys.get(k).getKeyState());
					}
				} else if (type.equals("22111") || type.equals("26311")|| type.equals("27111")|| type.equals("21311")|| type.equals("20731")
                        || type.equals("20911")|| type.equals("21321")) {
					// Whole-device tile, with channel "1" and the state from the device record,
					// for the types that open their own control screen.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());

				} else if (type.equals("20211") || type.equals("20221")) {
					// A tile is added only when at least one key exists, because the displayed
					// state is taken from the first key.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					if(ks>0){
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState = "0";
						if (deviceKeys.get(0).getKeyState().equals("0")) {
							tgState = "关";
						} else {
							tgState = To.strNumToIntNum(deviceKeys.get(0)
									.getLevel()) / 10
									+ "";
						}
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("20311") || type.equals("20321")
						|| type.equals("20411") || type.equals("20511") || type.equals("20611") || type.equals("26211")) {
					// The key lookup only decides whether a tile appears. The tile's channel stays
					// "1" whatever the key's own channel is.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					if (deviceKeys.size() > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList
								.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState = To
								.strNumToIntNum(
										deviceKeys.get(0).getLevel())
								/ 10 + "";
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("34101")||type.equals("34111")) {
					// Both of these types give one whole-device tile with the device state.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());

				} else if (type.equals("20711")) {
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					// Same status decoding as in initData: an unparsable value shows "关", and any
					// status other than "0" shows "开".
					String tgState = "0";
					String setting = "{setting:"
							+ devices.get(j).getIsOften()
							+ "}";
					try {
						JSONObject settingObj = new JSONObject(setting);
						JSONArray jsonarray = settingObj
								.getJSONArray("setting");
						JSONObject dataObj = jsonarray.getJSONObject(0);
						tgState = dataObj.optString("status");
						int level = dataObj.optInt("level");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (tgState.equals("0")) {
						tgState = "关";
					} else {
						tgState = "开";
					}
					itemGridDeviceStateList.add(tgState);

				}

			}
			// Groups and item lists stay the same length, because every kept room appends exactly
			// one list to each outer list here.
			itemDeviceNameList.add(itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			devices.clear();
		}

		// The adapter is replaced, not updated, so calling an init method again would rebuild the
		// whole view from the database.
		MyExpandableListViewHouseShortcutAdapter adapter = new MyExpandableListViewHouseShortcutAdapter(
				this, groupRoomNameList, itemDeviceNameList,
				itemDeviceTypeList, itemDeviceIconList, itemDeviceStateList,
				0, this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * 根据类型-首页背景音乐查询设备
	 */
	public void initMusicData() {
		// initMusicData lists only the music-type devices, grouped by room, for choosing the home
		// screen's default music.
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			// A room is kept if it holds type "1", "34101" or "34111", matching the branch below.
			if (deviceDao.findOfDeviceType(MasterIdAtPresent,
					rooms.get(i).getRoomId(), "1").size() > 0
				|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "34101").size() > 0
				|| deviceDao.findOfDeviceType(MasterIdAtPresent,
							rooms.get(i).getRoomId(), "34111").size() > 0) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();
			devices.addAll(deviceDao.find(MasterIdAtPresent,
					groupRoomIdList.get(i)));
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				 // Music tiles store the device MAC in the channel list. intntActivity later
				 // passes that value to addMusicShortcatKey, which saves it as "is_music_have".
				 if (type.equals("34101")||type.equals("34111")) { //音乐
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList
							.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr
							.geticonTostr(devices.get(j)
									.getDeviceIconType()));
					itemGridDeviceIdList
							.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add(devices.get(j).getMac());
					itemGridDeviceStateList
							.add(devices.get(j).getDeviceState());
				}

			}
			// A room kept only because it holds type "1" ends up with an empty grid, because no
			// branch here accepts that type.
			itemDeviceNameList.add(itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			devices.clear();
		}

		// As in the other modes, the adapter receives the names, types, icons and states. The MAC
		// stays in itemDeviceChList for the tap handler.
		MyExpandableListViewHouseShortcutAdapter adapter = new MyExpandableListViewHouseShortcutAdapter(
				this, groupRoomNameList, itemDeviceNameList,
				itemDeviceTypeList, itemDeviceIconList, itemDeviceStateList,
				0, this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * 根据设备类型-点击触发查询设备
	 */
	public void initRemoteData() {
		// initRemoteData lists the devices that can be picked as a tap trigger. Only keyed and
		// level-based types can produce tiles.
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			// Remote mode lists only key-based and level-based devices. A room with no match costs
			// all sixteen queries.
			if (deviceDao.findOfDeviceType(MasterIdAtPresent,
					rooms.get(i).getRoomId(), "1").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20221").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20321").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20411").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20111").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20121").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20131").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20141").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20211").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20311").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20421").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20511").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20611").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20811").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "20821").size() > 0
					|| deviceDao.findOfDeviceType(MasterIdAtPresent, rooms
							.get(i).getRoomId(), "21211").size() > 0

			) {
				groupRoomNameList.add(rooms.get(i).getRoomName());

				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();
			devices.addAll(deviceDao.find(MasterIdAtPresent,
					groupRoomIdList.get(i)));
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				// This keyed set is the one used in initData without 20831. A 20831 device passes
				// no branch here, so it gets no tile.
				if (type.equals("20111") || type.equals("20121")
						|| type.equals("20131") || type.equals("20141")
						|| type.equals("20811") || type.equals("20821")
						|| type.equals("21211")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					To.log("ks:" + ks);
					for (int k = 0; k < ks; k++) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(deviceKeys.get(k)
								.getKeyName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(deviceKeys.get(k).getKeyIcon()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add(deviceKeys.get(k).getCh());
						itemGridDeviceStateList.add(deviceKeys.get(k)
								.getKeyState());
						To.log("deviceKeys.get(k).getKeyOrder():"
								+ deviceKeys.get(k).getKeyOrder()
								+ " deviceKeys.get(k).getKeyState():"
								+ deviceKeys.get(k).getKeyState());
					}
				} else if (type.equals("20211") || type.equals("20221")) {
					// Level tiles show "关" when the first key state is "0". Otherwise they show
					// the first key's level divided by 10: level "420" shows "42".
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					if(ks>0){
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState = "0";
						if (deviceKeys.get(0).getKeyState().equals("0")) {
							tgState = "关";
						} else {
							tgState = To.strNumToIntNum(deviceKeys.get(0)
									.getLevel()) / 10
									+ "";
						}
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("20311") || type.equals("20321")
						|| type.equals("20411") || type.equals("20511")
						|| type.equals("20611")) {
					// This set has no 26211. The room filter above also leaves it out, so such
					// devices appear only in the other modes.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent,
							devices.get(j).getDeviceId()));
					if (deviceKeys.size() > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList
								.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState = To
								.strNumToIntNum(
										deviceKeys.get(0).getLevel())
								/ 10 + "";
						itemGridDeviceStateList.add(tgState);
					}
				}
			}
			// The remote mode uses the same parallel-list hand-off, so intntActivity can look up
			// its items the same way as in the other modes.
			itemDeviceNameList.add(itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			devices.clear();
		}

		// Rooms kept by the filter but holding only non-matching types still get a group, which is
		// shown with no items.
		MyExpandableListViewHouseShortcutAdapter adapter = new MyExpandableListViewHouseShortcutAdapter(
				this, groupRoomNameList, itemDeviceNameList,
				itemDeviceTypeList, itemDeviceIconList, itemDeviceStateList,
				0, this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * Both positions must be valid for the lists last built. The six lookups below read the same
	 * [group][item] slot, and that only works because every init method appends to all seven lists
	 * together.
	 */
	public void intntActivity(int groutPositon, int itemPosition) {
		String deviceType = itemDeviceTypeList.get(groutPositon)
				.get(itemPosition);
		String deviceId = itemDeviceIdList.get(groutPositon).get(itemPosition);
		String ch = itemDeviceChList.get(groutPositon).get(itemPosition);
		String s = itemDeviceDevidList.get(groutPositon).get(itemPosition);
		String s1 = itemDeviceStateList.get(groutPositon).get(itemPosition);
		String deviceName = itemDeviceNameList.get(groutPositon).get(
				itemPosition);
		// The common extras are set first. Later branches may overwrite "flag", "deviceId" or
		// "deviceType" with values specific to the target screen.
		Intent intent = new Intent();
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceName", deviceName);
		intent.putExtra("flag", flag);

		intent.putExtra("deviceType", deviceType);
		// deviceType must be non-empty, or substring(0, 1) throws. A first character of "1"
		// selects the short-code block and anything else selects the full-code block.
		if (deviceType.substring(0, 1).equals("1")) {
			if (deviceType.equals("1")) {

			} else if (deviceType.equals("5")) {
				// In this branch the device record is appended to devices and its icon type is
				// read from index 0. The result is returned with code 1003 and RF-prefixed extras.
				if (flag.equals("RFsensor")) {
					devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent,
							deviceType, deviceId));
					intent.putExtra("RFdeviceId", deviceId);
					intent.putExtra("RFdeviceName", deviceName);
					intent.putExtra("RFdeviceIcon",
							devices.get(0).getDeviceIconType());
					To.log("deviceId:" + deviceId
							+ " devices.get(0).getDeviceIconType():"
							+ devices.get(0).getDeviceIconType());
					setResult(1003, intent);
					finish();
				} else
					To.tos(getApplicationContext(), "暂未开发！");
			} else if (deviceType.equals("10")) {

			} else if (deviceType.equals("27")) {
				// The target class is set before the flag checks, but only the "scene" flag starts
				// it, with request code 3000.
				intent.setClass(this, ControlInAir.class);
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, userId, deviceId, "");
				} else if (flag.equals("scene")) {
					startActivityForResult(intent, 3000);
				}

			} else if (deviceType.equals("22")) {
				intent.setClass(this, ControlInTV.class);
				if (flag.equals("shortcut")) {

				} else if (flag.equals("scene")) {
					startActivityForResult(intent, 3000);
				}
			}

		} else {

			// Keyed types: the shortcut flag posts this key's channel. The scene flag opens
			// OnOrOfftunDialogActivity and every other flag opens OnOrOffDialogActivity. Both use
			// request 4000 and replace the "flag" extra with the device type.
			if (deviceType.equals("20111") || deviceType.equals("20121")
					|| deviceType.equals("20131") || deviceType.equals("20141")
					|| deviceType.equals("20811") || deviceType.equals("20821")
					|| deviceType.equals("20831") || deviceType.equals("21211")) {
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else if (flag.equals("scene")) {
					intent.setClass(this, OnOrOfftunDialogActivity.class);
					intent.putExtra("flag", deviceType);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 4000);
				} else {
					intent.setClass(this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", deviceType);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("20221") || deviceType.equals("20321") || deviceType.equals("20511")) {
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else {
					intent.setClass(this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", deviceType);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("20311") || deviceType.equals("20411") || deviceType.equals("20611")|| deviceType.equals("26211")) {
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else if (flag.equals("scene")) {
					intent.setClass(this, ControlZCurtainOnewayActivity.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					startActivityForResult(intent, 4000);
				} else {
					intent.setClass(this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", deviceType);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("25111")
					|| deviceType.equals("25311")
					|| deviceType.equals("25411")
					|| deviceType.equals("25511")
					|| deviceType.equals("25611")
					|| deviceType.equals("25811")) {
				intent.setClass(this, OnOrOffDialogActivity.class);
				intent.putExtra("flag", deviceType);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("ch", ch);
				startActivityForResult(intent, 5000);
			} else if (deviceType.equals("25211")){
				intent.setClass(this, LockConListActivity.class);
				intent.putExtra("flag", "addRFSensor");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 5000);
			}
			else if (deviceType.equals("25711")) {
				intent.setClass(this, Dialoghumiture1Activity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 5000);
			} else if (deviceType.equals("25911") ) {
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else {
					intent.setClass(this, LockConListActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("deviceType", deviceType);
					intent.putExtra("deviceId", deviceId);
					startActivityForResult(intent, 5000);
				}
			} else if (deviceType.equals("22111") || deviceType.equals("26311")) {
				intent.setClass(this, TransmitMainActivity.class);
				startActivityForResult(intent, 6000);
			} else if (deviceType.equals("20711")) {
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else {
					intent.setClass(this, ControlZColourActivity.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("20211")) { // 调光一路
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else {
					intent.setClass(this, ControlZDimmerOnewayActivity.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("21111") || deviceType.equals("21121")||deviceType.equals("21131")||deviceType.equals("21141")) {//智能开关
				intent.setClass(this, LockConListActivity.class);
				intent.putExtra("flag", "smartSwitch");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 4000);
			}else if (deviceType.equals("34101") || deviceType.equals("34111")) {  //音乐
                if (flag.equals("music")) {
					addMusicShortcatKey(deviceId,ch);
				}  else if	(flag.equals("shortcut")){
						
				}else {
					intent.setClass(this, MusicPlay.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("deviceType",deviceType);
					startActivityForResult(intent, 5000);
				}
			}else if (deviceType.equals("27111")) {//摄像头
				 if (flag.equals("shortcut")) {
					 To.tos(getApplicationContext(), "不能添加摄像头快捷！");
				 }else if (flag.equals("sensor")) {
					 To.tos(getApplicationContext(), "摄像头移动侦测报警触发");
					 Intent intent2 = new Intent();
					 intent2.putExtra("type", deviceType);
					 intent2.putExtra("state", "移动侦测报警");
					 intent2.putExtra("deviceId", deviceId);
					 intent2.putExtra("ch", "1");
					 setResult(1003, intent2);
					 finish();
				 }else if (flag.equals("scene")) {
						 // The toast is shown and the screen still opens. LockConListActivity gets
						 // "addCamera" and the channel, using request 4000.
						 To.tos(getApplicationContext(), "正在开发！");
						 intent.setClass(this, LockConListActivity.class);
						 intent.putExtra("flag", "addCamera");
						 intent.putExtra("deviceType",deviceType);
						 intent.putExtra("deviceId",deviceId);
						 intent.putExtra("ch",ch);
						 startActivityForResult(intent, 4000);
				}
			}
			else if (deviceType.equals("21311")) { // 温控
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else if (flag.equals("sensor")) {
					intent.setClass(this, SceneTempActivity.class);
					intent.putExtra("flag", "add");
					startActivityForResult(intent, 5000);
				} else if (flag.equals("scene") ){
					intent.setClass(this, ControlTemp.class);
					startActivityForResult(intent, 5000);
				}

            }else if (deviceType.equals("20731")) { // 空调
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else if (flag.equals("scene")) {
					intent.setClass(this, ControlZRarmCoolActivity.class);
					startActivityForResult(intent, 5000);
				}
			}else if (deviceType.equals("21321")) { // 集中温控
					intent.setClass(this, CentTempMainActivity.class);
					startActivityForResult(intent, 6000); // 6000 takes its 1002 (shortcut added) and 1004 (scene action)
			}else if (deviceType.equals("20911")) { // 机械手
				if (flag.equals("shortcut")) {
					addShortcatKey(MasterIdAtPresent, deviceId, ch, deviceType);
				} else if (flag.equals("scene")) {
					intent.setClass(this, ControlZMechanicalActivity.class);
					startActivityForResult(intent, 5000);
				}


			}
		}

	}

	/**
	 * onActivityResult relays a finished sub-screen's reply to this activity's caller. Each
	 * handled request/result pair copies the needed extras into a new intent, sets this activity's
	 * own result code and finishes. Any pair not listed leaves this picker open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data must be non-null for every handled pair, because each branch reads its extras
		// without a check.
		if (requestCode == 1000 && resultCode == 1001) {
			String tiemdata = data.getStringExtra("Delaytime");
			Intent intent = new Intent();
			intent.putExtra("Delaytime", tiemdata);
			setResult(1002, intent);
			finish();
		} else if (requestCode == 4000 && resultCode == 1001) {
			Intent intent = new Intent();
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
            intent.putExtra("ch", data.getStringExtra("ch"));
            setResult(1003, intent);
			finish();
		} else if (requestCode == 5000 && resultCode == 1001) {
			Intent intent = new Intent();
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("state", data.getStringExtra("state"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
            intent.putExtra("ch", data.getStringExtra("ch"));
            setResult(1003, intent);
			finish();
		} else if (requestCode == 5000 && resultCode == 1004) {
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));

			intent.putExtra("state", data.getStringExtra("state"));
			To.log("AddShortcutDeviceKey"+data.getStringExtra("json"));
			setResult(1004, intent);
			finish();
		} else if (requestCode == 6000 && resultCode == 1001) {
			String deviceId = data.getStringExtra("deviceId");
			String deviceName = data.getStringExtra("deviceName");
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("rfdeviceId", data.getStringExtra("rfdeviceId"));
			intent.putExtra("on-off", data.getStringExtra("on-off"));
			intent.putExtra("src", data.getStringExtra("src"));
			intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
			intent.putExtra("rfdeviceType",
					data.getStringExtra("rfdeviceType"));
			setResult(1001, intent);
			To.log("a deviceId:" + deviceId + " rfdeviceId:"
					+ data.getStringExtra("rfdeviceId") + " deviceName:"
					+ deviceName + " on-off:" + data.getStringExtra("on-off")
					+ " deviceIcon:" + data.getStringExtra("deviceIcon")
					+ " src" + data.getStringExtra("src"));
			finish();
		} else if (requestCode == 6000 && resultCode == 1002) {
			finish();
		}  else if (requestCode == 6000 && resultCode == 1004) {
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			To.log("AddShortcutDeviceKey"+data.getStringExtra("json"));
			setResult(1004, intent);
			finish();
		}
		
	}

	/**
	 * Adds one device or key as a shortcut. It shows the waiting popup, then posts master_id,
	 * device_id, ch and type as a form body. A reply with code "200" starts
	 * getShortcatKeyListHttp, which finishes this activity once the list is rebuilt.
	 */
	public void addShortcatKey(final String masterId, final String deviceId,
			final String ch, final String type) {
		To.log("添加快捷设备 masterId:" + masterId + " deviceId:" + deviceId
				+ " ch:" + ch + " type:" + type);
		mPopupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);// 等待对话框
		HttpUtils utils = new HttpUtils();
		// Each call builds its own HttpUtils and params, so nothing is shared between overlapping
		// requests.
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			// UTF-8 is always available on Java platforms, so this catch is not reached in
			// practice.
			params.setBodyEntity(new StringEntity("master_id=" + masterId
					+ "&device_id=" + deviceId + "&ch=" + ch + "&type=" + type,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_add_device_shortcut,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject codeObj;
						try {
							codeObj = new JSONObject(result);
							// optString turns a numeric JSON code into text, so a reply of
							// {"code":200} also matches "200".
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// A success only starts the list refresh. The activity stays open
							// until getShortcatKeyListHttp finishes it.
							if (code.equals("200")) {
								To.tos(
										AddShortcutDeviceKey.this
												.getApplication(), "快捷添加完成");
								// 添加完成返回，更新快捷按键列表
								getShortcatKeyListHttp(userId, masterId,
										token);
							} else if (code.equals("0")) {
								To.tos(AddShortcutDeviceKey.this, "添加失败！"
										+ msg);
								mPopupWindow.dismiss();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// This dismiss runs for every code, including "200", so the popup closes
						// while the refresh request may still be running.
						mPopupWindow.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(AddShortcutDeviceKey.this, "添加快捷设备网络失败");
						mPopupWindow.dismiss();
					}

				});
	}

    /**
     * Sets the home screen's default music device. The request body carries only device_id, parsed
     * to an integer through To.strNumToIntNum. On code 200 the device's MAC is stored under
     * is_music_have and the activity closes.
     */
    public void addMusicShortcatKey(final String deviceId,
                             String mac) {

        // The popup is shown before the request, and each onSuccess or onFailure path below
        // dismisses it.
        mPopupWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);// 等待对话框
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The id is sent as an integer produced by To.strNumToIntNum, so an id of "12" is sent
            // as device_id=12.
            params.setBodyEntity(new StringEntity("device_id=" + To.strNumToIntNum(deviceId),
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpMethod.POST, GlobalConstants.URL_music_set_default_music,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("设置默认背景音乐:" + result);
                        JSONObject codeObj;
                        try {
                            codeObj = new JSONObject(result);
                            String code = codeObj.optString("code");
                            String msg = codeObj.optString("msg");
                            // Only code "200" saves the MAC and closes the screen. Code "0" shows
                            // the server message, and any other code only closes the popup.
                            if (code.equals("200")) {
                                To.tos(
                                        AddShortcutDeviceKey.this
                                                .getApplication(), "默认背景音乐设置完成");
                                // The mac parameter, which in music mode is the tile's stored MAC,
                                // is saved so that other screens can read the default music device
                                // from preferences.
                                PrefUtils.setString(getApplicationContext(), "is_music_have",
                                        mac );
                                mPopupWindow.dismiss();
                                // This closes the instance that sent the request.
                                AddShortcutDeviceKey.this.finish();
                            } else if (code.equals("0")) {
                                To.tos(AddShortcutDeviceKey.this, "添加失败！"
                                        + msg);
                                mPopupWindow.dismiss();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Because this dismiss runs after every path through the try, a second
                        // dismiss after a branch that already dismissed is harmless.
                        mPopupWindow.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(AddShortcutDeviceKey.this, "设置默认背景音乐网络失败");
                        mPopupWindow.dismiss();
                    }

                });
    }

	/**
	 * Fetches the shortcut list for one master, replaces the stored rows for that user and master,
	 * sends the refresh broadcast and finishes. The userId parameter shadows the field, and the
	 * delete and add calls use the parameter.
	 */
	public void getShortcatKeyListHttp(final String userId,
			final String masterid, String token) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, GlobalConstants.URL_get_device_shortcut,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("getShortcatKeyListHttp:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// 返回内容不是有效的json
						if (dataObj == null) {
							To.tos(getApplicationContext(), "按键获取错误！");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");

						if (code.equals("200")) {
							try {
								JSONArray jsonarray = dataObj.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// All old rows for this user and master are deleted before any new
								// row is added. An empty data array therefore leaves none, and a
								// JSON error part way through keeps only the rows already added.
								int c = shortcatKeyDao.delete(userId, masterid);
								To.log(" 快捷表删除条目：" + c);
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject deviceObj = jsonarray
											.getJSONObject(i);
									String shortcatId = deviceObj
											.optString("shortcut_id");
									String masterId = deviceObj
											.optString("master_id");
									String deviceId = deviceObj
											.optString("device_id");
									String devid = deviceObj.optString("devid");
									String shortcatOrder = deviceObj
											.optString("shortcut_id");
									String type = deviceObj.optString("type");
									String icon = deviceObj.optString("icon");
									String name = deviceObj.optString("name");
									String status = deviceObj.optString("status");
									String room_name = deviceObj
											.optString("room_name");
									// For these eight types the value stored in the channel
									// position is the reply's "dataid". For every other type it is
									// "ch".
									if (type.equals("12211")
											|| type.equals("12311")
											|| type.equals("12411")
											|| type.equals("12511")
											|| type.equals("12611")
											|| type.equals("12711")
											|| type.equals("12811")
											|| type.equals("12911")) {
										String dataid = deviceObj.optString("dataid");
										shortcatKeyDao.add(shortcatId, userId,masterId, deviceId, devid, dataid,shortcatOrder, type, icon, name, room_name,status, "");
									} else {
										String ch = deviceObj.optString("ch");
										shortcatKeyDao.add(shortcatId, userId,masterId, deviceId, devid, ch,shortcatOrder, type, icon, name, room_name,status, "");
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								To.log("按键json错误！");
								mPopupWindow.dismiss();
							}
							// 发广播，更新快捷按键
							intent1.putExtra("flag", "updeShortcatKeyDate");
							sendBroadcast(intent1);
							mPopupWindow.dismiss();
							finish();
						} else if(code.equals("201")){
							
							mPopupWindow.dismiss();
						}
						else {
							To.tos(getApplicationContext(), "按键获取错误！");
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "按键获取网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * onDestroy releases the static handle on the way out.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handle is cleared only if it still points at this instance. Destroying an older
		// instance after a newer one's onCreate therefore leaves the newer reference in place.
		if (addShortcutDeviceKey_instance == this) {
			addShortcutDeviceKey_instance = null;
		}
	}

	/**
	 * This finishes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

}
