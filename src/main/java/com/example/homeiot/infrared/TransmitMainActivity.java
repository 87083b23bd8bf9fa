/*
 * Shows the sub-devices of one chosen forwarder, grouped by room in an ExpandableListView, and
 * acts on a tapped sub-device according to the launch mode held in flag. initData rebuilds seven
 * parallel [group][item] lists from the local DAOs, and getRFDeviceListHttp replaces the
 * forwarder's stored sub-device rows with the server's list and then calls initData again, so the
 * list first shows cached rows and then server rows. intntActivity picks an action from the item
 * type and from flag: it opens a control screen, sends a trigger command, posts a shortcut, or
 * returns a scene result. When a shortcut is added, getShortcatKeyListHttp rewrites the local
 * shortcut table, broadcasts the change and finishes. onActivityResult passes scene results from
 * child screens back to this activity's caller, and MsgReceiver starts the server fetch again on
 * three broadcast flags.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddInfraredListActivity;
import com.example.homeiot.control.ControlFan1;
import com.example.homeiot.control.ControlInAir;
import com.example.homeiot.control.ControlInDVD;
import com.example.homeiot.control.ControlInNetBox;
import com.example.homeiot.control.ControlInProjector;
import com.example.homeiot.control.ControlInTV;
import com.example.homeiot.control.ControlInTVstb;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransmitMainActivity extends Activity {
	/**
	 * Launch mode from the "flag" extra; intntActivity compares it with "normal", "shortcut" and
	 * "scene", and it is passed on to child control screens.
	 */
	private String flag;
	/**
	 * Id of the forwarder whose sub-devices are listed; it scopes the DAO queries and server
	 * requests below.
	 */
	private String deviceId;// 选择的转发器id
	/**
	 * Forwarder type; it goes into the server requests and the trigger JSON, and "26311" changes
	 * which id is sent as master_id in intntActivity.
	 */
	private String type;// 选择的转发器类型

	private RoomDao roomDao;
	private List<Room> rooms;
	private DeviceDao deviceDao;
	private RFDeviceDao rfDeviceDao;
	/**
	 * Forwarder rows that match this gateway, type and id; only the first one is read, for devid
	 * and the two MACs.
	 */
	private List<Device> devices;
	/**
	 * Scratch list reused by initData and intntActivity; each user clears it before or after
	 * filling it.
	 */
	private List<RFDevice> rfDevices;
	private ExpandableListView expandableListView;
	/**
	 * Current gateway id from the "is_masterid_atpresent" preference; it scopes every DAO lookup
	 * here and the master_id of most requests.
	 */
	private String MasterIdAtPresent;
	private Thread mThread = null;
	private boolean MasterAtPresentOnline;// 当前网关在线状态
	private View popupView;// -弹出窗口
	/**
	 * Wait dialog that addRFShortcatKey shows; the HTTP callbacks dismiss it when their result
	 * arrives.
	 */
	private PopupWindow mPopupWindow;// 弹出框的布局
	private String userAuthority = "0";// 用户权限
	private List<String> TabNameList;
	// 分组：房间名称和房间id
	private List<String> groupRoomNameList;
	/**
	 * Parallel to groupRoomNameList: index i names and identifies the same room, and it is also
	 * the group position used by the item lists.
	 */
	private List<String> groupRoomIdList;
	// 每个房间中的控制项
	private List<List<String>> itemDeviceNameList;
	/**
	 * Each outer list is indexed by group position and each inner list by item position; initData
	 * fills all seven with the same shape, so one (group, item) pair addresses one sub-device
	 * across all of them.
	 */
	private List<List<String>> itemDeviceTypeList;
	private List<List<Integer>> itemDeviceIconList;
	private List<List<String>> itemDeviceIdList;
	/**
	 * Filled with empty strings by initData; it exists so the adapter and intntActivity can read a
	 * state at any position.
	 */
	private List<List<String>> itemDeviceStateList;
	/**
	 * Despite its name, this holds each sub-device's code (RFDevice.getCode), which intntActivity
	 * passes on as "airCode".
	 */
	private List<List<String>> itemDeviceDevidList;
	/**
	 * Holds each sub-device's data id; it is sent as "ch" to the edit dialog and as "dataid" to
	 * control screens and commands.
	 */
	private List<List<String>> itemDeviceChList;
	// 一个GridView中包含的内容
	private List<String> itemGridDeviceNameList;
	private List<String> itemGridDeviceTypeList;
	private List<Integer> itemGridDeviceIconList;
	private List<String> itemGridDeviceIdList;
	private List<String> itemGridDeviceStateList;
	private List<String> itemGridDeviceDevidList;
	private List<String> itemGridDeviceChList;

	private String userId;
	private String device_mac;
	private String master_mac;
	private String token;
	private int status = 1;
	private TextView tv_setting;
	private ShortcatKeyDao shortcatKeyDao;
	/**
	 * devid of the first matching forwarder row; it is put into trigger commands and stays null if
	 * initData finds no row.
	 */
	private String devid;
	private GetDeviceMessageForType getIconToStr;
	// 数据更新广播
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private MsgReceiver msgReceiver;

	// 所有线程任务对象
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 补充顶部状态栏区域，沉浸式
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_transmit_main);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		expandableListView = (ExpandableListView) findViewById(R.id.el_house);
		// 等待对话框
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//注册广播——实时更新数据
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(msgReceiver, intentFilter);
		
		
		userId = PrefUtils.getString(TransmitMainActivity.this,
				"is_userid", "");
		shortcatKeyDao = new ShortcatKeyDao(TransmitMainActivity.this);

		Intent intent = getIntent();
		// These three extras drive every lookup; deviceId and type are also sent back to the
		// server and to child screens.
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("deviceType");
		To.log("deviceId:" + deviceId + "type:" + type);
		if (flag.equals("normal")) {
		} else if (flag.equals("shortcut")) {
		} else if (flag.equals("scene")) {
		}
		// Empty default if no gateway has been chosen; DAO queries then run with an empty master
		// id.
		MasterIdAtPresent = PrefUtils.getString(getApplicationContext(),
				"is_masterid_atpresent", "");
		// 获取用户权限和token
		userAuthority = PrefUtils.getString(getApplicationContext(),
				"is_user_authority", "2");
		// Session token sent as the "token" header on each request that uses a header below.
		token =  PrefUtils.getString(getApplicationContext(), "is_user_token", "");

		getIconToStr = new GetDeviceMessageForType();

		// 初始化数据
		initData();
		// 从服务器获取转发器下的设备
		getRFDeviceListHttp(MasterIdAtPresent, deviceId, type, token);
		new Thread(new Runnable() {
			@Override
			public void run() {
				test();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Stops broadcasts from reaching a destroyed activity, which would otherwise start
		// requests whose callbacks touch its views.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	public void test() {
		Process process = null;
		BufferedReader bis = null;
		try {
			process = Runtime.getRuntime().exec("pm list package -3");
			bis = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = bis.readLine()) != null) {
				System.out.println("---->MainActivity.runCommand, line=" + line);
			}

		} catch (IOException e) {
			System.out.println("MainActivity.runCommand,e=" + e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	// 初始化ExpandableListView的数据
	public void initData() {
		// Rebuilds every list and the adapter from the local database; because all lists are
		// recreated, the repeat call from the server callback replaces the rows instead of adding
		// to them.
		roomDao = new RoomDao(getApplicationContext());// 分房间
		rooms = new ArrayList<>();
		rooms.addAll(roomDao.findOfMasterId(MasterIdAtPresent));
		deviceDao = new DeviceDao(getApplicationContext());//转发器
		devices = new ArrayList<Device>();
		rfDeviceDao = new RFDeviceDao(getApplicationContext());
		rfDevices = new ArrayList<RFDevice>();
		// Looks up the forwarder row by gateway, type and id; the values read from it are used
		// later by setting and by trigger commands.
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, type,
				deviceId));
		// With no matching row, devid and both MACs keep their earlier values, which are null on
		// the first call.
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
			master_mac = devices.get(0).getMasterMac();
			device_mac = devices.get(0).getMac();
		}

		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();

		// A room becomes a group only if it has at least one sub-device under this forwarder; for
		// example, with rooms A, B and C where only B and C qualify, groups are [B, C] and group 0
		// is B.
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			if (rfDeviceDao.findOfInfraredRoom(MasterIdAtPresent, deviceId,
					rooms.get(i).getRoomId()).size() > 0) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}

		itemDeviceNameList = new ArrayList<List<String>>();// 控制项名称
		itemDeviceIconList = new ArrayList<List<Integer>>();// 控制项图标
		itemDeviceIdList = new ArrayList<List<String>>();// 控制项id
		itemDeviceDevidList = new ArrayList<List<String>>();// 转发器idcode
		itemDeviceChList = new ArrayList<List<String>>();// 转发器数据通道
		itemDeviceTypeList = new ArrayList<List<String>>();// 控制项类型
		itemDeviceStateList = new ArrayList<List<String>>();// 控制项状态

		int a = 0;
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();// 控制项名称
			itemGridDeviceIconList = new ArrayList<Integer>();// 控制项图标
			itemGridDeviceIdList = new ArrayList<String>();// 控制项id
			itemGridDeviceDevidList = new ArrayList<String>();// 转发器idcode
			itemGridDeviceChList = new ArrayList<String>();// 转发器数据通道
			itemGridDeviceTypeList = new ArrayList<String>();// 控制项类型
			itemGridDeviceStateList = new ArrayList<String>();// 控制项状态

			// rfDevices is cleared at the end of each pass, so ds counts only this room's
			// sub-devices; without that clear, later rooms would repeat earlier rooms' items.
			rfDevices.addAll(rfDeviceDao.findOfInfraredRoom(MasterIdAtPresent,
					deviceId, groupRoomIdList.get(i)));
			int ds = rfDevices.size();
			To.log("deviceKeys.size():" + ds);
			// This local type hides the forwarder type field inside the loop; here it is the
			// sub-device's own type.
			String type;
			for (int j = 0; j < ds; j++) {
				type = rfDevices.get(j).getType();
				itemGridDeviceTypeList.add(type);
				itemGridDeviceNameList.add(rfDevices.get(j).getName());
				// The adapter gets an icon resource id mapped from the stored icon string;
				// intntActivity reads the string again from the DAO when it needs it.
				itemGridDeviceIconList.add(getIconToStr.geticonTostr(rfDevices
						.get(j).getIcon()));
				itemGridDeviceIdList.add(rfDevices.get(j).getRfdeviceId());
				itemGridDeviceDevidList.add(rfDevices.get(j).getCode());
				itemGridDeviceChList.add(rfDevices.get(j).getDataId());
				itemGridDeviceStateList.add("");
			}
			// a grows with i, so add(a, …) appends, and outer index equals group position.
			itemDeviceNameList.add(a, itemGridDeviceNameList);
			itemGridDeviceNameList = null;
			itemDeviceIconList.add(a, itemGridDeviceIconList);
			itemGridDeviceIconList = null;
			itemDeviceIdList.add(a, itemGridDeviceIdList);
			itemGridDeviceIdList = null;
			itemDeviceDevidList.add(a, itemGridDeviceDevidList);
			itemGridDeviceDevidList = null;
			itemDeviceChList.add(a, itemGridDeviceChList);
			itemGridDeviceChList = null;
			itemDeviceTypeList.add(a, itemGridDeviceTypeList);
			itemGridDeviceTypeList = null;
			itemDeviceStateList.add(a, itemGridDeviceStateList);
			itemGridDeviceStateList = null;
			a++;
			devices.clear();
			rfDevices.clear();
		}

		// The adapter gets the group names and four of the seven item lists; ids, codes and
		// channels stay here and are read by position in intntActivity and delAndUpdatDevice.
		MyExpandableListViewTransmitAdapter adapter = new MyExpandableListViewTransmitAdapter(
				getApplicationContext(), groupRoomNameList,
				itemDeviceNameList, itemDeviceTypeList, itemDeviceIconList,
				itemDeviceStateList, 0, TransmitMainActivity.this);
		expandableListView.setAdapter(adapter);
		/**
		 * 默认展开
		 */
		expandableListView.setGroupIndicator(null);
		// On a newly set adapter no group is expanded, so the flat item count equals the group
		// count; each group is then expanded by index.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * Reads the tapped sub-device's fields by position and opens UpdataDelRFDialog;
	 * onActivityResult has no branch for request code 2000, so the dialog's result causes no
	 * action here.
	 */
	public void delAndUpdatDevice(int groupPositon, int itemPosition) {
		String deviceType = itemDeviceTypeList.get(groupPositon).get(
				itemPosition);
		String rfdeviceid = itemDeviceIdList.get(groupPositon)
				.get(itemPosition);
		String deviceName = itemDeviceNameList.get(groupPositon).get(
				itemPosition);
		String ch = itemDeviceChList.get(groupPositon).get(itemPosition);
		Intent intent = new Intent();
		intent.putExtra("flag", "");
		// "type" carries the forwarder type and "subDeviceType" the tapped item's own type.
		intent.putExtra("type", type);
		intent.putExtra("subDeviceType", deviceType);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("ch", ch);
		intent.putExtra("rfdeviceid", rfdeviceid);
		intent.putExtra("deviceName", deviceName);
		intent.setClass(getApplicationContext(), UpdataDelRFDialog.class);
		startActivityForResult(intent, 2000);
	}

	/**
	 * Dispatches on the item type first, then on flag; normal-mode screens use request 1000,
	 * scene-mode screens use 3000 or 4000, and onActivityResult passes on only the 3000/1001 and
	 * 4000/1004 results.
	 */
	public void intntActivity(int groutPositon, int itemPosition) {
		String deviceType = itemDeviceTypeList.get(groutPositon).get(
				itemPosition);
		String rfdeviceid = itemDeviceIdList.get(groutPositon)
				.get(itemPosition);
		String dataid = itemDeviceChList.get(groutPositon).get(itemPosition);
		String airCode = itemDeviceDevidList.get(groutPositon).get(itemPosition);
		String s = itemDeviceStateList.get(groutPositon).get(itemPosition);
		String deviceName = itemDeviceNameList.get(groutPositon).get(
				itemPosition);
		String deviceIcon = "";
		// Queries the row again by sub-device id to get the stored icon string, because the list
		// holds only a mapped resource id; deviceIcon stays empty if no row matches.
		rfDevices.clear();
		rfDevices.addAll(rfDeviceDao.findofrfdeviceId(MasterIdAtPresent,
				deviceId, rfdeviceid));
		if (rfDevices.size() > 0) {
			deviceIcon = rfDevices.get(0).getIcon();
		}
		// One intent with the same extras serves whichever control screen the branches below
		// choose.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("rfdeviceid", rfdeviceid);
		intent.putExtra("airCode", airCode);
		intent.putExtra("dataid", dataid);
		intent.putExtra("deviceType", type);
		intent.putExtra("deviceName", deviceName);
		intent.putExtra("rfdeviceType", deviceType);
		intent.putExtra("deviceIcon", deviceIcon);

		// Types 12211 through 12811 follow one pattern: a control screen in normal and scene mode,
		// and addRFShortcatKey in shortcut mode.
		if (deviceType.equals("12211")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlInAir.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				// Here the sub-device id goes into addRFShortcatKey's deviceId parameter and the
				// sub-device type into its type parameter.
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlInAir.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12311")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlInTV.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlInTV.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12411")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlInTVstb.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlInTVstb.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12511")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlInDVD.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlInDVD.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12611")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(),
						ControlInProjector.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(),
						ControlInProjector.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12711")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlFan1.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlFan1.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12811")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(), ControlInNetBox.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(), ControlInNetBox.class);
				startActivityForResult(intent, 3000);
			}
		} else if (deviceType.equals("12911")) {
			if (flag.equals("normal")) {
				// For this type the normal mode sends a trigger command at once instead of opening
				// a screen; the value 2 is written as "ch" in the JSON.
				int rfch = 2;

				// For forwarder type "26311" the forwarder's own id is sent as master_id; for any
				// other forwarder type the current gateway id is sent.
				if (type.equals("26311")) {
					To.log("wifi红外转发器");
					sentZigbeeCMDsHttp(deviceId,
                            sendCMDtrig(devid, dataid, rfch), token, type);
				} else {
					sentZigbeeCMDsHttp(MasterIdAtPresent,
                            sendCMDtrig(devid, dataid, rfch), token, type);
				}
			} else if (flag.equals("shortcut")) {
				To.log("deviceId:" + deviceId + "dataid:" + rfdeviceid);
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				// Scene mode returns at once with result 1001 and the same extras onActivityResult
				// passes on for its 3000 branch, so the caller reads both paths alike.
				intent.putExtra("on-off", "触发");
				intent.putExtra("src", "");
				intent.putExtra("deviceIcon", deviceIcon);
				intent.putExtra("rfdeviceId", rfdeviceid);
				intent.putExtra("rfdeviceType", "12911");
				To.log("deviceIcon:" + deviceIcon);
				setResult(1001, intent);
				finish();
			}
		} else if (deviceType.equals("13911")) {
			if (flag.equals("normal")) {
				// Same flow as the branch above, but with 1 as "ch" in the trigger JSON.
				int rfch = 1;
				if (type.equals("26311")) {
					sentZigbeeCMDsHttp(deviceId,
                            sendCMDtrig(devid, dataid, rfch), token, type);
				} else {
					sentZigbeeCMDsHttp(MasterIdAtPresent,
                            sendCMDtrig(devid, dataid, rfch), token, type);
				}
			} else if (flag.equals("shortcut")) {
				To.log("deviceId:" + deviceId + "dataid:" + rfdeviceid);
				addRFShortcatKey(MasterIdAtPresent, rfdeviceid, dataid,
						deviceType);
			} else if (flag.equals("scene")) {
				intent.putExtra("on-off", "触发");
				intent.putExtra("src", "");
				intent.putExtra("deviceIcon", deviceIcon);
				intent.putExtra("rfdeviceId", rfdeviceid);
				intent.putExtra("rfdeviceType", "13911");
				To.log("deviceIcon:" + deviceIcon);
				setResult(1001, intent);
				finish();
			}
		} else if (deviceType.equals("13011")) {
			// These three types open a dedicated RF screen; their shortcut mode only shows a
			// toast, and scene mode uses request 4000, whose 1004 result onActivityResult passes
			// on.
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(),
						ControlRFCurtainActivity.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				To.tos(getApplicationContext(), "暂不支持！");
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(),
						ControlRFCurtainActivity.class);
				startActivityForResult(intent, 4000);
			}
		} else if (deviceType.equals("13021")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(),
						ControlRFCurtainActivity.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				To.tos(getApplicationContext(), "暂不支持！");
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(),
						ControlRFCurtainActivity.class);
				startActivityForResult(intent, 4000);
			}
		} else if (deviceType.equals("13031")) {
			if (flag.equals("normal")) {
				intent.setClass(getApplicationContext(),
						ControlRFBathHeaterActivity.class);
				startActivityForResult(intent, 1000);
			} else if (flag.equals("shortcut")) {
				To.tos(getApplicationContext(), "暂不支持！");
			} else if (flag.equals("scene")) {
				intent.setClass(getApplicationContext(),
						ControlRFBathHeaterActivity.class);
				startActivityForResult(intent, 4000);
			}
		}

	}

	// 生成红外触发指令
	private String sendCMDtrig(String devid, String dataid, int ch) {
		// Builds a JSON string of the form
		// {"cmd":"trig_data","type":…,"devid":…,"dataid":…,"ch":ch}, where type is the forwarder
		// type field; if a put fails, the error is printed and whatever fields were set are still
		// returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "trig_data");
			jsonObject.put("type",
					To.strNumToIntNum(type));
			jsonObject.put("devid",
					To.strNumToIntNum(devid));
			jsonObject.put("dataid",
					To.strNumToIntNum(dataid));
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给转发器的devid:" + devid + " " + data);
		return data;
	}

	// 向服务器发送转发器命令
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token,
			String device_type) {
		// 调用通用下发指令
		HttpUtils utils = new HttpUtils();
		// Posts master_id, cmd and device_type as a form body with the token header; the cmd JSON
		// is concatenated into the body as it stands.
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity(
                "master_id=" + masterid + "&cmd=" + cmd + "&device_type="
                        + device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						To.log("result:" + result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// The reply's "code" decides the toast: "200" reports success, and
							// anything else shows the failure text with the server msg; a reply
							// that is not JSON is only printed.
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"控制成功");
							} else {
								To.tos(getApplicationContext(),
										"控制失败!" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "控制命令网络失败！");
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes scene results from child screens on to this activity's caller and finishes, so
		// the picker chain ends with one result; other request and result codes are ignored.
		if (requestCode == 3000
				&& resultCode == 1001) {
			// This local deviceId hides the field; it is the id the child screen returned.
			String deviceId = data.getStringExtra("deviceId");
			String deviceName = data.getStringExtra("deviceName");
			Intent intent = new Intent();
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("rfdeviceId",
					data.getStringExtra("rfdeviceId"));
			intent.putExtra("deviceName", deviceName);
			intent.putExtra("on-off", data.getStringExtra("on-off"));
			intent.putExtra("src", data.getStringExtra("src"));
			intent.putExtra("deviceIcon",
					data.getStringExtra("deviceIcon"));
			intent.putExtra("rfdeviceType",
					data.getStringExtra("rfdeviceType"));
			To.log("deviceId:" + deviceId + "rfdeviceId:"
					+ data.getStringExtra("rfdeviceId")
					+ " deviceName:" + deviceName + " on-off:"
					+ data.getStringExtra("on-off") + " deviceIcon:"
					+ data.getStringExtra("deviceIcon") + " src"
					+ data.getStringExtra("src"));
			setResult(1001, intent);
			finish();
		} else if (requestCode == 4000
				&& resultCode == 1004) {
			// Copies the curtain and bath-heater scene fields unchanged and returns them with
			// result 1004.
			Intent intent = new Intent();
			intent.putExtra("masterId",
					data.getStringExtra("masterId"));
			intent.putExtra("deviceId",
					data.getStringExtra("deviceId"));
			intent.putExtra("type",
					data.getStringExtra("type"));
			intent.putExtra("ch",
					data.getStringExtra("ch"));
			intent.putExtra("json",
					data.getStringExtra("json"));
			intent.putExtra("name",
					data.getStringExtra("name"));
			intent.putExtra("icon",
					data.getStringExtra("icon"));
			intent.putExtra("state",
					data.getStringExtra("state"));
			To.log("AddShortcutDeviceKey"
					+ data.getStringExtra("json"));
			setResult(1004, intent);
			finish();
		}
	}


	// 向服务器发送删除目标网关的设备
	public void delDeviceHttp( final String masterId,final String deviceId) {
		// Posts masterId and deviceId; only a "200" reply deletes the local Device row and
		// rebuilds the list, and every path dismisses the wait popup.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("masterId", masterId);
		params.addBodyParameter("deviceId", deviceId);
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_DelDeviceServlet, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.tos2(getApplicationContext(), "result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							To.tos(getApplicationContext(), "设备删除获取错误！");
							mPopupWindow.dismiss();
							return;
						}
						// Parse errors return early above, so dataObj is not null from here on.
						String code = dataObj.optString("code");
						if (code.equals("200")) {
							deviceDao.deleteOfdeviceId(masterId,deviceId);
							To.tos(getApplicationContext(), "设备删除成功！");
							initData();
							mPopupWindow.dismiss();
						} else {
							To.tos(getApplicationContext(), "设备删除获取错误！");
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "设备删除获取网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Shows the wait popup before the request; the success and failure callbacks dismiss it, and
	 * on "200" the follow-up shortcut list request finishes the activity.
	 */
	public void addRFShortcatKey(final String masterId, String deviceId,
			String dataid, final String type) {
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("添加快捷设备：master_id=" + masterId + "&device_id=" + To.strNumToIntNum(deviceId)
				+ "&dataid=" + To.strNumToIntNum(dataid) + "&type=" + type);
		try {
			// Sub-device id and data id go through To.strNumToIntNum before they are added to the
			// form body; the same values are logged just above.
			params.setBodyEntity(new StringEntity("master_id=" + masterId
					+ "&device_id=" + To.strNumToIntNum(deviceId)
					+ "&dataid=" + To.strNumToIntNum(dataid) + "&type=" + type,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_add_device_shortcut, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("result:" + result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// "200" leads to getShortcatKeyListHttp so the local shortcut table
							// matches the server; "0" shows that the key already has a shortcut.
							if (code.equals("200")) {
								To.tos(getApplication(),"快捷添加完成");
								JSONObject dataObj = new JSONObject(
										codeObj.optString("data"));
								String shortcatId = dataObj
										.optString("shortcut_id");
								// 刷新快捷按键列表
								getShortcatKeyListHttp(userId, masterId,
										token);
							} else if (code.equals("0")) {
								To.tos(TransmitMainActivity.this,"该按键快捷已存在！");
								mPopupWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mPopupWindow.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(TransmitMainActivity.this,"添加快捷网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * Reloads every shortcut for the gateway; on "200" it replaces the local table for this user
	 * and gateway, broadcasts the change and finishes with result 1002.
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
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_get_device_shortcut, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("getShortcatKeyListHttp:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							To.tos(getApplicationContext(), "按键获取错误！");
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = dataObj
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();

								// Deletes before inserting, so the local table becomes exactly the
								// server array; an empty array leaves it empty.
								int c = shortcatKeyDao.delete(userId, masterid);
								To.log(" 快捷表删除条目：" + c);
								// 将服务器返回的快捷按键写入数据库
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
									String status = deviceObj
											.optString("status");
									String room_name = deviceObj
											.optString("room_name");
									// For the listed types the "dataid" field is stored in the
									// channel slot; any other type stores "ch" there.
									if (type.equals("12211")
											|| type.equals("12311")
											|| type.equals("12411")
											|| type.equals("12511")
											|| type.equals("12611")
											|| type.equals("12711")
											|| type.equals("12811")
											|| type.equals("12911") || type.equals("13911")) {
										String dataid = deviceObj
												.optString("dataid");
										shortcatKeyDao.add(shortcatId, userId,
												masterId, deviceId, devid,
												dataid, shortcatOrder, type,
												icon, name, room_name, status,
												"");
									} else {
										String ch = deviceObj.optString("ch");
										shortcatKeyDao.add(shortcatId, userId,
												masterId, deviceId, devid, ch,
												shortcatOrder, type, icon, name,
												room_name, status, "");
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								To.log("按键json错误！");
								mPopupWindow.dismiss();
							}
							// This flag is not one MsgReceiver reacts to, so this activity's own
							// receiver does not start another fetch.
							intent1.putExtra("flag",
									"updeShortcatKeyDate");// 标志是快捷菜单发的广播
							sendBroadcast(intent1);
							mPopupWindow.dismiss();
							// A JSON error inside the loop is logged, but the code still reaches
							// this broadcast and finish.
							Intent intent1 = new Intent();
							setResult(1002, intent1);
							finish();
						} else if (code.equals("201")) {
							mPopupWindow.dismiss();
						} else {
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

	// 网络获取
	public void getRFDeviceListHttp(final String masterid, final String device_id,
			final String type, String token) {
		// Fetches the forwarder's sub-devices; on "200" it purges the stored rows for this gateway
		// and forwarder, stores the reply rows, then calls initData to rebuild the list.
		To.log("master_id" + masterid + " device_id:" + device_id
				+ " type:" + type);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid
					+ "&device_id=" + device_id + "&type=" + type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_rf_get_devices, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取设备列表result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							To.tos(getApplicationContext(),"转发器设备获取错误！");
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {
							try {
								JSONArray jsonarray = dataObj
										.getJSONArray("data");
								int jsonarrayLength = jsonarray.length();
								// Uses the device_id parameter; inside the loop below, device_id
								// is a new local that hides it.
								int c = rfDeviceDao.deleteOfMIdandDId(
										masterid, device_id);
								To.log(" 按键表删除条目：" + c);
								// 将服务器返回的设备写入数据库
								for (int i = 0; i < jsonarrayLength; i++) {
									JSONObject deviceObj = jsonarray
											.getJSONObject(i);
									String device_id;
									String rfDeviceid;
									String dataId;
									String name;
									String icon;
									String floorId;
									String roomId;
									String setting;
									String rfcode;
									// This local type hides the forwarder type parameter; it
									// selects one of three reply shapes.
									String type = deviceObj.optString("type");
									// In this shape the sub-device id comes from "device_mac", the
									// data id from "parent_mac", and the row is stored under the
									// forwarder id field deviceId.
									if (type.equals("13011")) {
										device_id = deviceId;
										rfDeviceid = deviceObj
												.optString("device_mac");
										dataId = deviceObj
												.optString("parent_mac");
										name = deviceObj.optString("name");
										icon = deviceObj.optString("icon");
										floorId = deviceObj
												.optString("floor_id");
										roomId = deviceObj
												.optString("room_id");
										setting = "";
										rfcode = "";
										rfDeviceDao.add(masterid, device_id,
												rfDeviceid, dataId, type, name,
												icon, floorId, roomId, setting,
												rfcode);
									} else if (type.equals("13021")
											|| type.equals("13031")) {
										// The reply's master_id is only logged; rows are stored
										// under the request's master, as they are listed and purged.
										String master_id = deviceObj
												.optString("master_id");
										device_id = deviceId;
										// Unlike the branch above, this shape reads the sub-device
										// id from "mac" and keeps the reply's "setting".
										rfDeviceid = deviceObj.optString("mac");
										dataId = deviceObj
												.optString("parent_mac");
										name = deviceObj.optString("name");
										icon = deviceObj.optString("icon");
										floorId = deviceObj
												.optString("floor_id");
										roomId = deviceObj
												.optString("room_id");
										setting = deviceObj.optString("setting");
										To.log("master_id:" + master_id
												+ "deviceId:" + deviceId
												+ "rfDeviceid:" + rfDeviceid
												+ " type:" + type + " setting:"
												+ setting);
										rfcode = "";
										rfDeviceDao.add(masterid, device_id,
												rfDeviceid, dataId, type, name,
												icon, floorId, roomId, setting,
												rfcode);
									} else {
										// For every other type the row takes device_id, "id",
										// "dataid" and "code" from the reply and has no floor id.
										device_id = deviceObj
												.optString("device_id");
										To.log("device_id："
												+ device_id);
										rfDeviceid = deviceObj.optString("id");
										dataId = deviceObj.optString("dataid");
										name = deviceObj.optString("name");
										icon = deviceObj.optString("icon");
										floorId = "";
										roomId = deviceObj.optString("room_id");
										setting = deviceObj.optString("setting");
										rfcode = deviceObj.optString("code");
										To.log("rfcode.length():"
												+ rfcode.length());
										rfDeviceDao.add(masterid, device_id,
												rfDeviceid, dataId, type, name,
												icon, floorId, roomId, setting,
												rfcode);
									}
								}
								// Called only after every row is stored, so the list is built from
								// the complete set.
								initData();
							} catch (JSONException e1) {
								e1.printStackTrace();
								To.log("设备json错误！");
							}
						} else {
							To.tos(getApplicationContext(),"转发器设备获取错误！" + msg);
							// Only this exact server message opens ExitAgainLogin; other failure
							// messages are only shown in a toast.
							if (msg.equals("账号或者token无效，请重新登入")) {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),ExitAgainLogin.class);
								startActivity(intent);
							}
							}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(),"转发器设备获取网络失败");
					}
				});
	}

	/**
	 * Opens the add screen with flag "add" and the forwarder's MACs, id and type; onActivityResult
	 * has no branch for its request code 1000.
	 */
	public void setting(View view) {
		To.log("添加新红外或射频转发设备按钮");
		Intent intent = new Intent();
		intent.setClass(TransmitMainActivity.this, AddInfraredListActivity.class);
		intent.putExtra("flag", "add");
		intent.putExtra("master_mac", master_mac);//母网关MAC
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("device_mac", device_mac);
		intent.putExtra("type", type);
		startActivityForResult(intent, 1000);
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * Inner class so it can read the current gateway, forwarder, type and token fields when a
	 * broadcast arrives.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("TransmitMainActivicty里的广播接收着：" + flag);
			// 收到更新广播后重新获取数据
			if (flag.equals("RFDeviceDataUpdate")) {
				getRFDeviceListHttp(MasterIdAtPresent, deviceId, type, token);// 写进内存初始化 数据
			} else if (flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-s")) {
				getRFDeviceListHttp(MasterIdAtPresent, deviceId, type, token);// 写进内存初始化
			} else if (flag.equals("updeDate")) {
				getRFDeviceListHttp(MasterIdAtPresent, deviceId, type, token);// 写进内存初始化
			}
		}
	}
}
