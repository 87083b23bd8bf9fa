/*
 * Shows the rooms of one master as an expandable list of devices and keys, and turns a tap on one
 * item into a follow-up settings screen whose reply is passed back to the caller. onCreate reads
 * the caller's "flag". For "scene", initxuanzhong builds per-room selection tags and then
 * initSceneResultData fills parallel per-room lists that feed the adapter. intntActivity reads
 * those lists by group and child position. It either opens a settings activity chosen by device
 * type or, in multiple-choice mode, toggles a tag. onActivityResult forwards the chosen settings
 * with setResult and finishes, and settingOnClick switches multiple-choice mode on and off.
 */
package com.example.homeiot.scene.multiple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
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
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.scene.DialogRFSensorActivity;
import com.example.homeiot.scene.Dialoghumiture1Activity;
import com.example.homeiot.scene.LockConListActivity;
import com.example.homeiot.scene.OnOrOffDialogActivity;
import com.example.homeiot.scene.OnOrOfftunDialogActivity;
import com.example.homeiot.scene.OnOrOfftunMultipleDialogActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMultipleChoiceDeviceKey extends Activity {

	private RoomDao roomDao;
	private DeviceDao deviceDao;
	private DeviceKeyDao deviceKeyDao;
	private ShortcatKeyDao shortcatKeyDao;
	private ExpandableListView expandableListView;

	/**
	 * Rooms of otherMasterId, loaded once in onCreate; every group list is filtered from this
	 * list.
	 */
	private List<Room> rooms;
	/**
	 * Scratch list refilled for each room in initSceneResultData and cleared after that room's
	 * pass.
	 */
	private List<Device> devices;
	/**
	 * Scratch list of keys for one device, cleared before each query so only the current device's
	 * keys are read.
	 */
	private List<DeviceKey> deviceKeys;

	private List<String> groupRoomNameList;// 组名
	private List<String> groupRoomIdList;// 组id

	/**
	 * Builders for one room's items; each is filled during one room's pass, handed to the matching
	 * outer list and then set to null.
	 */
	private List<String> itemGridDeviceNameList;// item组名的设备名
	private List<Integer> itemGridDeviceIconList;// item组名的设备图标

	private List<String> itemGridDeviceIdList;// item组名的设备id
	private List<String> itemGridDeviceDevidList;// item组名的设备Devid
	private List<String> itemGridDeviceChList;// item组名的设备Ch
	private List<String> itemGridDeviceTypeList;// item组名的设备Type
	private List<String> itemGridDeviceStateList;// item组名的设备状态
	private List<String> itemGridDeviceTagxList;// item组名的设备选中标记
	private List<String> itemGridDeviceTagx2List;// item组名的设备选中标记

	/**
	 * Parallel per-room lists: for group g, index k in every one of these lists describes the same
	 * item, which is how intntActivity recovers an item's type, id, channel and state from a
	 * position.
	 */
	private List<List<String>> itemDeviceNameList;// item组名的设备名
	private List<List<Integer>> itemDeviceIconList;// item组名的设备图标

	private List<List<String>> itemDeviceIdList;// item组名的设备id
	private List<List<String>> itemDeviceDevidList;// item组名的设备Devid
	private List<List<String>> itemDeviceChList;// item组名的设备Ch
	private List<List<String>> itemDeviceTypeList;// item组名的设备Type
	private List<List<String>> itemDeviceStateList;// item组名的设备状态
	/**
	 * Per-room selection tags ("0" or "1"), created in initxuanzhong with 100 entries per room, so
	 * only item positions 0 to 99 can be toggled.
	 */
	private List<List<String>> itemDeviceTagxList;// item组名的设备选中标记
	private List<List<String>> itemDeviceTagx2List;// item组名的设备选中标记

	private MyExpandableListViewMultipleAdapter adapter;
	private GetDeviceMessageForType getIconToStr;

	LinearLayout ll_back;
	LinearLayout ll_add;
	TextView tv_titlename;
	TextView tv_setting;

	private PopupWindow mPopupWindow;
	private View popupView;

	/**
	 * otherMasterId is the master whose rooms and devices are queried; it differs from
	 * masterIdAtPresent only when the caller passes a masterId together with the "scene" flag.
	 */
	private String masterIdAtPresent, otherMasterId;
	private int version = 1;
	private String userId;
	private String token;

	/**
	 * Caller-supplied mode such as "scene", "shortcut", "sensor" or "music"; it decides whether
	 * the list is built and which screen a tap opens.
	 */
	private String flag;

	/**
	 * Set in onCreate and cleared in that instance's onDestroy, so it holds the most recently
	 * created instance while it lives.
	 */
	public static AddMultipleChoiceDeviceKey addShortcutDeviceKey_instance = null;

	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	/**
	 * True while multiple-choice mode is on; firstChoseType holds the group code of the first
	 * accepted item, so later picks must share it.
	 */
	private Boolean multipleChose = false;
	private String firstChoseType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.main_house_fragment); // 加载主界面布局文件

		addShortcutDeviceKey_instance = this;

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		ll_back.setVisibility(View.VISIBLE);
		ll_add.setVisibility(View.VISIBLE);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_setting.setVisibility(View.VISIBLE);
		tv_setting.setText("多选");
		expandableListView = (ExpandableListView) findViewById(R.id.el_house); // 房间分组列表名称
		expandableListView.setEmptyView(findViewById(R.id.tv_noMessage));// 没有房间布局

		// Preference reads; version keeps its default of 1 when no stored value exists.
		masterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent",
				"");
		userId = PrefUtils.getString(this, "is_userid", "");
		version = PrefUtils.getInt(getApplicationContext(), "is_version",
				version);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");

		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 设置空白背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		Intent intent = getIntent();
		// The "flag" extra must be present, since it is compared with equals straight away.
		flag = intent.getStringExtra("flag");

		otherMasterId = masterIdAtPresent;
		if (flag.equals("scene")) {
			tv_titlename.setText("选择情景执行设备");
			otherMasterId = intent.getStringExtra("masterId");
		}
		To.log("masterIdAtPresent:" + masterIdAtPresent
				+ " otherMasterId:" + otherMasterId);
		roomDao = new RoomDao(this);// 查询房间
		rooms = new ArrayList<Room>();
		// Rooms are read once here; later rebuilds filter this same list rather than querying
		// rooms again.
		rooms.addAll(roomDao.findOfMasterId(otherMasterId));
		deviceDao = new DeviceDao(this);// 查询设备
		devices = new ArrayList<Device>();
		shortcatKeyDao = new ShortcatKeyDao(this);// 查询按键
		deviceKeyDao = new DeviceKeyDao(getApplicationContext());// 查询支持按键的设备
		deviceKeys = new ArrayList<DeviceKey>();

		getIconToStr = new GetDeviceMessageForType();

		// The tag lists are created here so that initxuanzhong can append one list per room.
		itemDeviceTagxList = new ArrayList<List<String>>();
		itemDeviceTagx2List = new ArrayList<List<String>>();

		// Only the "scene" flag builds the list; for other flags no adapter is set and the empty
		// view stays visible.
		if (flag.equals("scene")) {
			initxuanzhong();
		}

	}

	/**
	 * Builds the group list, creates one tag list of 100 "0" entries per group, then calls
	 * initSceneResultData. That method rebuilds the groups with the same query, so the tag count
	 * matches the group count as long as the database does not change in between.
	 */
	public void initxuanzhong() {// 初始化方法
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {// 获取所有的房间(rooms)
			// A room is listed only if it holds at least one device of these types. A room matched
			// only by type "1" gets a group with no items, since no branch
			// below builds items for it.
			if (deviceDao.findOfDeviceType(otherMasterId,
					rooms.get(i).getRoomId(), "1").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20221").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20321").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20411").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20111").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20121").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20131").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20141").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20311").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20421").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20511").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20611").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20711").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20911").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20811").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20821").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20831").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "22111").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "26311").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "34101").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "21211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "26211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "27111").size() > 0)
			// 判断查询是否有该设备，有就放入列表里
			{
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		for (int r = 0; r < groupRoomIdList.size(); r++) {
			itemGridDeviceTagxList = new ArrayList<String>();
			// The fixed 100 entries are indexed by item position in intntActivity.
			for (int index = 0; index < 100; index++) {
				itemGridDeviceTagxList.add("0");
			}
			itemDeviceTagxList.add(itemGridDeviceTagxList);
		}
		initSceneResultData();

	}

	/**
	 * Rebuilds the groups, then for each room queries its devices and appends one item to all
	 * seven builder lists, per key or per device depending on type. It then wires a new adapter
	 * and expands every group. A room that passes the type filter can still have no items, for
	 * example when a "20211" device has no stored keys.
	 */
	public void initSceneResultData() {// 初始化方法
		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {// 获取所有的房间(rooms)
			if (deviceDao.findOfDeviceType(otherMasterId,
					rooms.get(i).getRoomId(), "1").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20221").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20321").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20411").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20111").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20121").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20131").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20141").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20311").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20421").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20511").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20611").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20711").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20911").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20811").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20821").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "20831").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "22111").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "26311").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "34101").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "21211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "26211").size() > 0
					|| deviceDao.findOfDeviceType(otherMasterId,
							rooms.get(i).getRoomId(), "27111").size() > 0)
			// 判断查询是否有该设备，有就放入列表里
			{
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
			// devices holds only this room's devices because it is cleared at the end of each
			// pass; without the clear, later rooms would repeat earlier rooms' devices.
			devices.addAll(deviceDao.find(otherMasterId,
					groupRoomIdList.get(i)));
			// 查询设备列表
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				// These types give one item per stored key, each with the key's own name, icon,
				// channel and state, all pointing at the same device id.
				if (type.equals("20111") || type.equals("20121")
						|| type.equals("20131") || type.equals("20141")
						|| type.equals("20811") || type.equals("20821")
						|| type.equals("20831") || type.equals("21211")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(otherMasterId,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					To.log("ks:" + ks);
					for (int k = 0; k < ks; k++) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList
								.add(deviceKeys.get(k).getKeyName());
						itemGridDeviceIconList.add(getIconToStr.geticonTostr(deviceKeys
								.get(k).getKeyIcon()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add(deviceKeys.get(k).getCh());
						itemGridDeviceStateList
								.add(deviceKeys.get(k).getKeyState());

						To.log("deviceKeys.get(k).getKeyOrder():"
								+ deviceKeys.get(k).getKeyOrder()
								+ " deviceKeys.get(k).getKeyState():"
								+ deviceKeys.get(k).getKeyState());
					}
				} else if (type.equals("22111") || type.equals("26311")
						|| type.equals("27111")) {
					// These types give one item per device, with channel "1" and the device's
					// stored state.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices
							.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());
					itemGridDeviceTagxList.add("0");
				} else if (type.equals("20211") || type.equals("20221")) {
					// One item is added only when at least one key exists, and its state comes
					// from the first key.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(otherMasterId,
							devices.get(j).getDeviceId()));
					int ks = deviceKeys.size();
					if (ks > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j)
								.getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList
								.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList
								.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState;
						if (deviceKeys.get(0).getKeyState().equals("0"))
							tgState = "关";
						else {
							// Shows the converted level divided by 10 as a bare number (the tile adds
							// the percent sign), so a level of 500 shows as 50. A key state of "0"
							// shows off instead, whatever the level.
							tgState = To.strNumToIntNum(deviceKeys.get(0).getLevel())
											/ 10 + "";
						}
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("20711")) {
					// One item per device; its on/off label comes from the status field of the
					// first entry in the JSON array stored in isOften.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices
							.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceTagxList.add("0");

					String tgState = "0";
					// Wrapping the stored text as {setting:...} lets it be read as an object with
					// one array field. For example, "[{"status":"1"}]" parses and status "1" gives
					// 开. A parse failure leaves tgState at "0", giving 关, while a missing status
					// yields "" and so 开.
					String setting = "{setting:"
							+ devices.get(j).getIsOften() + "}";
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
				} else if (type.equals("20311") || type.equals("20321")
						|| type.equals("20411") || type.equals("20511")
						|| type.equals("20611") || type.equals("20911")
						|| type.equals("26211")) {

					// Keys are fetched only to gate the item and to read the first key's level;
					// each device still yields at most one item.
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(otherMasterId,
							devices.get(j).getDeviceId()));
					if (deviceKeys.size() > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j)
								.getDeviceName());
						itemGridDeviceIconList.add(getIconToStr
								.geticonTostr(devices.get(j).getDeviceIconType()));
						itemGridDeviceIdList
								.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList
								.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");

						// The level is shown with no off check: a converted level of 255 shows as
						// 25, since integer division drops the remainder.
						String tgState = ((To.strNumToIntNum(deviceKeys.get(0)
								.getLevel())) / 10) + "";
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("34101")) {

					// One item per device, with channel "1" and the device's stored state.
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices
							.get(j).getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					itemGridDeviceStateList.add(devices.get(j).getDeviceState());

				}

			}
			// Each builder is handed to its outer list and nulled, so the next room starts with
			// fresh lists instead of appending to this room's.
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
		// The adapter receives the name, type, icon, state and tag lists; id, devid and channel
		// are kept here for intntActivity.
		adapter = new MyExpandableListViewMultipleAdapter(this, groupRoomNameList,
				itemDeviceNameList, itemDeviceTypeList, itemDeviceIconList,
				itemDeviceStateList, itemDeviceTagxList,
				AddMultipleChoiceDeviceKey.this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		// Read before any group is expanded, so the count equals the number of groups.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++)
			expandableListView.expandGroup(i);
	}

	/**
	 * Handles a tap on item itemPosition of group groutPositon, reading every field from the
	 * parallel lists at that index. In multiple-choice mode it toggles the item's tag; otherwise
	 * it opens a type-specific settings activity whose reply onActivityResult forwards.
	 */
	public void intntActivity(int groutPositon, int itemPosition) {
		To.log("groutPositon:" + groutPositon + " itemPosition:"
				+ itemPosition);
		String deviceType = itemDeviceTypeList.get(groutPositon).get(
				itemPosition);
		String deviceId = itemDeviceIdList.get(groutPositon).get(itemPosition);
		String ch = itemDeviceChList.get(groutPositon).get(itemPosition);
		String devid = itemDeviceDevidList.get(groutPositon).get(itemPosition);
		String keyState = itemDeviceStateList.get(groutPositon)
				.get(itemPosition);
		String deviceName = itemDeviceNameList.get(groutPositon).get(
				itemPosition);

		/**
		 * 多选设备的第一步
		 */
		if (multipleChose) {
			// A null group code means the type cannot be multi-selected. The first accepted item
			// fixes the group, and a mismatch returns before any tag changes: after a "20111" tap
			// sets group "1", a "20811" tap (group "4") is refused.
			String tempType = getMultipChoiceType(deviceType);
			if (tempType == null) {
				To.tos(getApplicationContext(), "该设备不支持多选，请单选！");
			} else {
				if (firstChoseType == null) {
					firstChoseType = tempType;
				} else {
					if (!tempType.equals(firstChoseType)) {
						To.tos(getApplicationContext(), "请选择同类设备！");
						return;
					}
				}
				itemGridDeviceTagx2List = new ArrayList<String>();
				// The room's inner tag list is changed in place, and then the adapter is told to
				// redraw.
				itemGridDeviceTagx2List = itemDeviceTagxList.get(groutPositon);
				if (itemGridDeviceTagx2List.get(itemPosition).equals("0")) {
					itemGridDeviceTagx2List.set(itemPosition, "1");
				} else {
					itemGridDeviceTagx2List.set(itemPosition, "0");
				}
				itemDeviceTagxList.set(groutPositon, itemGridDeviceTagx2List);
				To.log("已多选");

				adapter.notifyDataSetChanged();
			}
		} else {

			// Extras common to every branch; several branches then overwrite "flag" with the
			// device type or a mode that the next screen expects.
			Intent intent = new Intent();

			intent.putExtra("MasterIdAtPresent", masterIdAtPresent);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("flag", flag);
			intent.putExtra("deviceType", deviceType);

			if (deviceType.equals("20111") || deviceType.equals("20121")
					|| deviceType.equals("20131") || deviceType.equals("20141")
					|| deviceType.equals("20811") || deviceType.equals("20821")
					|| deviceType.equals("20831") || deviceType.equals("21211"))
			{
				// Under the "shortcut" flag this branch opens nothing.
				if (!flag.equals("shortcut")) {
					if (flag.equals("scene")) {
						// Scene mode uses a different dialog from other modes; both reply under
						// request 4000.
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
				}
			} else if (deviceType.equals("22111") || deviceType.equals("26311"))// 红外设备
			{
				// Replies under request 6000, which onActivityResult forwards with a different set
				// of extras.
				intent.setClass(this, TransmitMainActivity.class);
				startActivityForResult(intent, 6000);
			} else if (deviceType.equals("27111"))// 摄像头设备
			{
				if (flag.equals("shortcut")) {
					To.tos(getApplicationContext(), "不能添加摄像头快捷！");
				} else {
					// For "sensor" the reply is built here at once with result code 1003, in the
					// same shape onActivityResult forwards for 4000 and 5000, and no further
					// screen opens.
					if (flag.equals("sensor")) {
						To.tos(getApplicationContext(), "摄像头移动侦测报警触发");
						Intent intent21 = new Intent();
						intent21.putExtra("type", deviceType);
						intent21.putExtra("state", "移动侦测报警");
						intent21.putExtra("deviceId", deviceId);
						intent21.putExtra("ch", "1");
						setResult(1003, intent21);
						finish();

					} else if (flag.equals("scene")) {
						To.tos(getApplicationContext(), "正在开发！");

						intent.setClass(this, LockConListActivity.class);
						intent.putExtra("flag", "addCamera");
						intent.putExtra("deviceType", deviceType);
						intent.putExtra("deviceId", deviceId);
						intent.putExtra("ch", ch);
						startActivityForResult(intent, 4000);
					}
				}
			} else if (deviceType.equals("20211"))
			{
				if (!flag.equals("shortcut")) {
					intent.setClass(this, ControlZDimmerOnewayActivity.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("20221") || deviceType.equals("20321")
					|| deviceType.equals("20511") || deviceType.equals("20911"))
			{
				if (!flag.equals("shortcut")) {
					intent.setClass(this, OnOrOffDialogActivity.class);
					intent.putExtra("flag", deviceType);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("ch", ch);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("20311") || deviceType.equals("20411")
					|| deviceType.equals("20611") || deviceType.equals("26211"))
			{
				if (!flag.equals("shortcut")) {
					if (flag.equals("scene")) {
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
				}
			} else if (deviceType.equals("25111") || deviceType.equals("25311")
					|| deviceType.equals("25411") || deviceType.equals("25511")
					|| deviceType.equals("25611") || deviceType.equals("25811"))
			{
				// This branch and the next three use request 5000, which onActivityResult handles
				// the same way as 4000.
				intent.setClass(this, OnOrOffDialogActivity.class);
				intent.putExtra("flag", deviceType);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("ch", ch);
				startActivityForResult(intent, 5000);
			} else if (deviceType.equals("25211")) {
				intent.setClass(this, DialogRFSensorActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 5000);
			} else if (deviceType.equals("25711")) {
				intent.setClass(this, Dialoghumiture1Activity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 5000);
			} else if (deviceType.equals("25911")) {
				if (!flag.equals("shortcut")) {
					intent.setClass(this, LockConListActivity.class);
					intent.putExtra("flag", "add");
					intent.putExtra("deviceType", deviceType);
					intent.putExtra("deviceId", deviceId);
					startActivityForResult(intent, 5000);
				}
			} else if (deviceType.equals("20711"))
			{
				if (!flag.equals("shortcut")) {
					intent.setClass(this, ControlZColourActivity.class);
					intent.putExtra("flag", "scene");
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("deviceType", deviceType);
					startActivityForResult(intent, 4000);
				}
			} else if (deviceType.equals("21111") || deviceType.equals("21121")
					|| deviceType.equals("21131") || deviceType.equals("21141")) {
				intent.setClass(this, LockConListActivity.class);
				intent.putExtra("flag", "smartSwitch");
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 4000);
			} else if (deviceType.equals("34101")) {
				if (!flag.equals("shortcut")) {
					// Opens the player only when the flag is neither "shortcut" nor "music".
					if (!flag.equals("music")) {
						intent.setClass(this, MusicPlay.class);
						intent.putExtra("flag", "scene");
						intent.putExtra("deviceId", deviceId);
						intent.putExtra("deviceType", deviceType);
						startActivityForResult(intent, 4000);
					}
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code maps a child result of 1001 to this activity's own result and
		// finishes; any other pair, apart from 6000 with 1002, is ignored and the activity stays
		// open.
		if (requestCode == 1000 && resultCode == 1001) {
			String tiemdata = data.getStringExtra("Delaytime");
			Intent intent = new Intent();
			intent.putExtra("Delaytime", tiemdata);
			setResult(1002, intent);
			finish();
		} else if (requestCode == 4000 && resultCode == 1001) {
			// For 4000 and 5000 alike, type, state, deviceId and ch are passed on with result
			// 1003.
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
		} else if (requestCode == 6000 && resultCode == 1001) {
			// The 6000 reply is passed on with result 1001 and its device, rf, switch, source and
			// icon fields.
			String deviceId = data.getStringExtra("deviceId");
			String deviceName = data.getStringExtra("deviceName");
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("rfdeviceId", data.getStringExtra("rfdeviceId"));
			intent.putExtra("on-off", data.getStringExtra("on-off"));
			intent.putExtra("src", data.getStringExtra("src"));
			intent.putExtra("deviceIcon", data.getStringExtra("deviceIcon"));
			intent.putExtra("rfdeviceType", data.getStringExtra("rfdeviceType"));
			setResult(1001, intent);
			To.log("a deviceId:" + deviceId
					+ " rfdeviceId:" + data.getStringExtra("rfdeviceId")
					+ " deviceName:" + deviceName
					+ " on-off:" + data.getStringExtra("on-off")
					+ " deviceIcon:" + data.getStringExtra("deviceIcon")
					+ " src" + data.getStringExtra("src"));

			finish();
		} else if (requestCode == 6000 && resultCode == 1002) {

			// A 1002 reply finishes without setting a result here.
			finish();
		} else if (requestCode == 7000 && resultCode == 1001) {
			// Ends without setting a result, so the caller sees the default result.
			String flag_add = data.getStringExtra("flag");
			String type_add = data.getStringExtra("type");
			String state_add = data.getStringExtra("state");
			finish();

		}
	}

	/**
	 * Maps a device type to a multiple-choice group code from "1" to "5", or to null when the type
	 * has no group; intntActivity only lets items with equal codes be tagged together. For
	 * example, "21021" gives "1" and "20731" gives "2".
	 */
	public String getMultipChoiceType(String deviceType) {

		String firstMultipChoiceType = null;

		if (deviceType.equals("20111") || deviceType.equals("20121")
				|| deviceType.equals("20131") || deviceType.equals("20141")
				|| deviceType.equals("21011") || deviceType.equals("21021")
				|| deviceType.equals("21031")) {
			firstMultipChoiceType = "1";
		} else if (deviceType.equals("20731")) {
			firstMultipChoiceType = "2";
		} else if (deviceType.equals("20711")) {
			firstMultipChoiceType = "3";
		} else if (deviceType.equals("20811") || deviceType.equals("20821")
				|| deviceType.equals("20831")) {
			firstMultipChoiceType = "4";
		} else if (deviceType.equals("20311")) {
			firstMultipChoiceType = "5";
		}
		return firstMultipChoiceType;

	}

	/**
	 * The first tap turns on multiple-choice mode and the second confirms it. On confirm, only
	 * group "1" opens the multiple dialog under request 7000; for every group the chosen group and
	 * the mode are then reset, while the tags keep their values.
	 */
	public void settingOnClick(View view) {
		if (multipleChose) {
			if ("1".equals(firstChoseType)) {
				Intent intent = new Intent();
				intent.setClass(this, OnOrOfftunMultipleDialogActivity.class);
				intent.putExtra("flag", "");
				intent.putExtra("type", firstChoseType);
				startActivityForResult(intent, 7000);
			}
			firstChoseType = null;
			multipleChose = false;
			tv_setting.setText("多选");
		} else {
			multipleChose = true;
			tv_setting.setText("确定");
			To.tos(getApplicationContext(), "请点击同类设备，选好按确定");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer instance's reference is
		// kept.
		if (addShortcutDeviceKey_instance == this) {
			addShortcutDeviceKey_instance = null;
		}
	}

	/**
	 * Finishes without setting a result, so the caller sees the default result.
	 */
	public void back(View view) {

		finish();

	}

}
