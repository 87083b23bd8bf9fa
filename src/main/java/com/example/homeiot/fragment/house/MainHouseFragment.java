/*
 * Builds the home screen's room-by-room device list for the current master and floor from the
 * local database, and sends device commands to a server over HTTP. initData reads the master id,
 * token and floor from preferences, keeps the rooms that have devices, and for each room fills
 * seven parallel per-room lists (name, icon, id, devid, channel, type, state) that the adapter and
 * the click handlers index by the same group and item positions. MsgReceiver re-runs initData on
 * refresh broadcasts and turns voice broadcasts into commands. Taps go through intntActivity,
 * which either toggles a switch channel through sentZigbeeCMDsHttp or opens a control screen
 * chosen by type code; command replies write device and key states back through the DAOs and
 * rebuild the list.
 */
package com.example.homeiot.fragment.house;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.MusicPlay;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaFloorListActivity;
import com.example.homeiot.centralizedControlTemp.CentTempMainActivity;
import com.example.homeiot.control.ControlTemp;
import com.example.homeiot.control.ControlZColourActivity;
import com.example.homeiot.control.ControlZCurtainOnewayActivity;
import com.example.homeiot.control.ControlZDimmerOnewayActivity;
import com.example.homeiot.control.ControlZMechanicalActivity;
import com.example.homeiot.control.ControlZRarmCoolActivity;
import com.example.homeiot.control.RFsensorDataList;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.infrared.TransmitMainActivity;
import com.example.homeiot.lock.LockGesturePwd;
import com.example.homeiot.lock.LockMainActivity;
import com.example.homeiot.outlet.OutletActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.RefreshableView;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import hsl.p2pipcam.activity.TestActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页_家居
 * 
 */
public class MainHouseFragment extends Fragment {
	private TextView tv_titlename;
	private TextView tv_setting;

	/**
	 * Group lists hold one entry per room shown; each itemDevice list holds one inner list per
	 * group, and all seven stay aligned so that the same [group][item] pair names one grid cell.
	 */
	private List<String> groupRoomNameList;
	private List<String> groupRoomIdList;
	private List<List<String>> itemDeviceNameList;
	/**
	 * The itemGrid lists are scratch buffers for the room initData is building; each is handed to
	 * its outer itemDevice list and then set to null.
	 */
	private List<Integer> itemGridDeviceIconList;
	private List<String> itemGridDeviceNameList;
	private List<String> itemGridDeviceIdList;
	private List<List<Integer>> itemDeviceIconList;
	private List<List<String>> itemDeviceIdList;
	private List<List<String>> itemDeviceDevidList;
	private List<String> itemGridDeviceDevidList;
	private List<List<String>> itemDeviceChList;
	private List<String> itemGridDeviceChList;
	private List<List<String>> itemDeviceTypeList;
	private List<String> itemGridDeviceTypeList;
	private List<List<String>> itemDeviceStateList;
	private List<String> itemGridDeviceStateList;
	private List<String> TabNameList;

	private MsgReceiver msgReceiver;
	private GetDeviceMessageForType getIconToStr;
	private Thread mThread = null;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	RefreshableView refreshableView;

	/**
	 * Filled from preferences by initData; MasterIdAtPresent and token are also refreshed by the
	 * "Update-token" broadcast without rebuilding the list.
	 */
	private String MasterIdAtPresent;
	private boolean MasterAtPresentOnline;
	/**
	 * Replaced by initData, which reads the preference with a default of "2".
	 */
	private String userAuthority = "0";
	private String nowFloorId = "";
	private String token;
	private ExpandableListView expandableListView;
	/**
	 * Non-empty only between a "VOICE" broadcast and the reply to the command it sent; the reply
	 * handlers check it to decide whether to answer with a "Back-VOICE" broadcast, then reset it
	 * to "".
	 */
	String voiceOrder = "";
	/**
	 * Uses the same action MsgReceiver listens for, so "Back-VOICE" replies also reach this
	 * fragment's receiver, which has no branch for that flag. The single instance is reused, and
	 * its extras are overwritten on each send.
	 */
	private Intent intentServer = new Intent("com.example.communication.RECEIVER");

	/**
	 * Each initData call creates new DAOs and lists; floors and deviceKeys are also reused as
	 * lookup buffers and are cleared before each reuse.
	 */
	private FloorDao floorDao;
	private List<Floor> floors;
	private RoomDao roomDao;
	private List<Room> rooms;
	private DeviceDao deviceDao;
	private List<Device> devices;
	private DeviceKeyDao deviceKeyDao;
	private List<DeviceKey> deviceKeys;

	private PopupWindow mPopupWindow;
	private View popupView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_house_fragment, container, false);

		tv_titlename = (TextView) view.findViewById(R.id.tv_titlename);
		tv_setting = (TextView) view.findViewById(R.id.tv_setting);
		expandableListView = (ExpandableListView) view.findViewById(R.id.el_house);
		expandableListView.setEmptyView(view.findViewById(R.id.tv_noMessage));
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);

		popupView = inflater.inflate(R.layout.wait_dialog, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Has to run after the views above are found, because it sets the title text and attaches
		// the adapter to expandableListView.
		initData();

		tv_titlename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AreaFloorListActivity.class);
				// Request code 4000 is matched in onActivityResult, where result 1001 switches the
				// floor and rebuilds the list.
				startActivityForResult(intent, 4000);
			}
		});
		tv_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				To.tos(getActivity(), "未开发！");
			}
		});
		// Asks GetAllDataOfHttp to reload device data. This listener does not rebuild the list
		// itself; that happens when MsgReceiver gets one of its refresh flags and calls initData.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				new GetAllDataOfHttp(getActivity()).getDeviceAndDeviceShorkcatListData(
						"ADD-UPDATA-DEVICE");
				try {
					// Keeps the refresh indicator up for at least a second before it is dismissed.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 5);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on the host activity at attach and removed in onDetach, so matching
		// broadcasts are handled for the whole attached period.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		activity.registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	public void onDetach() {
		// getActivity still returns the activity the receiver was registered on, because
		// super.onDetach has not run yet.
		getActivity().unregisterReceiver(msgReceiver);
		super.onDetach();
	}

	/**
	 * Rebuilds all list data and a new adapter from the database. It is called on view creation,
	 * on refresh broadcasts, after a floor change and after each switch command or reply, so the
	 * scroll position is saved on idle and restored at the end.
	 */
	public void initData() {
		MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
		MasterAtPresentOnline = PrefUtils.getBoolean(getActivity(), "is_master_atpresent_online",
				false);
		userAuthority = PrefUtils.getString(getActivity(), "is_user_authority", "2");
		token = PrefUtils.getString(getActivity(), "is_user_token", "");
		nowFloorId = PrefUtils.getString(getActivity(), "is_now_floor", "");

		getIconToStr = new GetDeviceMessageForType();

		floorDao = new FloorDao(getActivity());
		floors = new ArrayList<Floor>();
		floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent));
		// With exactly one floor for the master, that floor is used even if another is saved. With
		// several floors, the saved "is_now_floor" is kept unless it is empty; for example, a
		// saved "" with floors [A, B] selects A. With no floors, the saved value stays.
		if (floors.size() > 0) {
			if (floors.size() == 1) {
				nowFloorId = floors.get(0).getFloorId();
			} else {
				if (nowFloorId.equals("")) {
					nowFloorId = floors.get(0).getFloorId();
				}
			}
		}

		// The floor list is reused to look up the chosen floor by id, only to set the title; if
		// nothing matches, the title keeps its previous text.
		floors.clear();
		floors.addAll(floorDao.find(nowFloorId));
		if (floors.size() > 0)
			tv_titlename.setText(floors.get(0).getFloorName() + "-楼层");

		roomDao = new RoomDao(getActivity());
		rooms = new ArrayList<Room>();
		rooms.addAll(roomDao.findOfMasterIdAndFloorId(MasterIdAtPresent, nowFloorId));

		deviceDao = new DeviceDao(getActivity());
		devices = new ArrayList<Device>();
		deviceKeyDao = new DeviceKeyDao(getActivity());
		deviceKeys = new ArrayList<DeviceKey>();

		groupRoomNameList = new ArrayList<String>();
		groupRoomIdList = new ArrayList<String>();
		// Only rooms that have at least one device under the current master become groups, in the
		// order roomDao returns them.
		int rs = rooms.size();
		for (int i = 0; i < rs; i++) {
			if (deviceDao.find(MasterIdAtPresent, rooms.get(i).getRoomId()).size() > 0) {
				groupRoomNameList.add(rooms.get(i).getRoomName());
				groupRoomIdList.add(rooms.get(i).getRoomId());
			}
		}
		// With no qualifying room, a single placeholder group with room id "0" is shown, and its
		// devices are looked up under that id.
		if (groupRoomNameList.size() == 0) {
			groupRoomNameList.add("下拉刷新");
			groupRoomIdList.add("0");
		}

		itemDeviceNameList = new ArrayList<List<String>>();
		itemDeviceIconList = new ArrayList<List<Integer>>();
		itemDeviceIdList = new ArrayList<List<String>>();
		itemDeviceDevidList = new ArrayList<List<String>>();
		itemDeviceChList = new ArrayList<List<String>>();
		itemDeviceTypeList = new ArrayList<List<String>>();
		itemDeviceStateList = new ArrayList<List<String>>();

		// time of the last wifi device online-state query
		long lastTime = To.strNumToLongNum(PrefUtils.getString(getActivity(),
				"is_update_wifi_device_time", "0"));
		// Status queries run only in a pass where tempTime exceeds the stored time by more than
		// 300; the stored time is advanced only after such a pass, so queries are batched into one
		// round per interval.
		long tempTime = To.strNumToLongNum(getTime.getTimeStampe());
		for (int i = 0; i < groupRoomNameList.size(); i++) {
			itemGridDeviceNameList = new ArrayList<String>();
			itemGridDeviceIconList = new ArrayList<Integer>();
			itemGridDeviceIdList = new ArrayList<String>();
			itemGridDeviceDevidList = new ArrayList<String>();
			itemGridDeviceChList = new ArrayList<String>();
			itemGridDeviceTypeList = new ArrayList<String>();
			itemGridDeviceStateList = new ArrayList<String>();

			// devices is cleared at the end of each group, so index j covers only this room's
			// devices.
			devices.addAll(deviceDao.find(MasterIdAtPresent, groupRoomIdList.get(i)));
			int ds = devices.size();
			for (int j = 0; j < ds; j++) {
				String type = devices.get(j).getDeviceType();
				String onLineState = devices.get(j).getDeviceState();
				// Keyed multi-channel types: one grid cell per key row, with the key's name, icon
				// and channel. An online device shows the key state; an offline one shows "-1" if
				// the key was "1", otherwise "-2". For example, key "1" on a device with state "0"
				// gives "-1", which keeps the last on/off state visible.
				if (type.equals("20111") || type.equals("20121") || type.equals("20131")
						|| type.equals("20141") || type.equals("20811") || type.equals("20821")
						|| type.equals("20831") || type.equals("21211")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(j)
							.getDeviceId()));
					int ks = deviceKeys.size();

					// Of the two codes tested, only 20831 can reach this branch; 26211 gets the
					// same query in the later level-based branch.
					if ((tempTime - lastTime) > 300
							&& (type.equals("20831") || type.equals("26211"))) {
						To.log("查询wifi设备在线状态type:" + type + " onLineState:" + onLineState);
						// The device id is sent as the master_id form field.
						sendOnLineOnenetHttp(devices.get(j).getDeviceId());
					}

					for (int k = 0; k < ks; k++) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(deviceKeys.get(k).getKeyName());
						itemGridDeviceIconList.add(getIconToStr.geticonTostr(deviceKeys.get(k)
								.getKeyIcon()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add(deviceKeys.get(k).getCh());
						if (onLineState.equals("1")) {// 设备是否在线
							itemGridDeviceStateList.add(deviceKeys.get(k).getKeyState());
						} else {// 设备离线
							if (deviceKeys.get(k).getKeyState().equals("1")) {
								itemGridDeviceStateList.add("-1");
							} else {
								itemGridDeviceStateList.add("-2");
							}
						}
					}
				} else if (type.equals("25111") || type.equals("25211") || type.equals("25311")
						|| type.equals("25411") || type.equals("25511") || type.equals("25611")
						|| type.equals("25811") || type.equals("25911") || type.equals("22111")
						|| type.equals("27111") || type.equals("21111") || type.equals("21121")
						|| type.equals("21131") || type.equals("21141") || type.equals("34101")
						|| type.equals("26311") || type.equals("26411") || type.equals("21311")
						|| type.equals("21321") || type.equals("20731") || type.equals("20911")
						|| type.equals("34111")) {
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(j)
							.getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					if (type.equals("25911")) {
						itemGridDeviceChList.add(devices.get(j).getIsOften());
					} else {
						itemGridDeviceChList.add("1");
					}

					// For these types the cell state is only "1" when online or "-1" when offline.
					if (type.equals("22111") || type.equals("27111") || type.equals("25911")
							|| type.equals("26411") || type.equals("20731") || type.equals("21321")) {
						if (onLineState.equals("1")) {// 设备是否在线
							itemGridDeviceStateList.add("1");
						} else {// 设备离线
							itemGridDeviceStateList.add("-1");
						}
					} else if (type.equals("21311") || type.equals("20911") || type.equals("34111")) {
						itemGridDeviceStateList.add(devices.get(j).getIsOften());
					} else {

						// For the remaining types the state comes from the first key. 25211
						// offline is always "-1"; the others use the "-1"/"-2" offline mapping
						// above, and a device with no keys shows "1".
						deviceKeys.clear();
						deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(j)
								.getDeviceId()));
						int ks = deviceKeys.size();
						if (ks > 0) {
							if (type.equals("25211")) {
								if (onLineState.equals("1")) {// 设备是否在线
									itemGridDeviceStateList.add(deviceKeys.get(0).getKeyState());
								} else {// 设备离线
									itemGridDeviceStateList.add("-1");
								}
							} else {
								if (onLineState.equals("1")) {// 设备是否在线
									itemGridDeviceStateList.add(deviceKeys.get(0).getKeyState());
								} else {// 设备离线
									if (deviceKeys.get(0).getKeyState().equals("1")) {
										itemGridDeviceStateList.add("-1");
									} else {
										itemGridDeviceStateList.add("-2");
									}
								}
							}
						} else {
							itemGridDeviceStateList.add("1");
						}
					}
				} else if (type.equals("25711")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(j)
							.getDeviceId()));
					int ks = deviceKeys.size();
					if (ks > 0) {
						int ch1_value = 26;
						int ch2_value = 56;
						if (ks == 2) {
							ch1_value = To.strNumToIntNum(deviceKeys.get(0).getKeyState());
							ch2_value = To.strNumToIntNum(deviceKeys.get(1).getKeyState());
						}
						double d = ch1_value / 100.0;
						double d1 = ch2_value / 100.0;
						String deviceState = ch1_value + "_" + ch2_value;
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(j)
								.getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						if (onLineState.equals("1")) {// 设备是否在线
							itemGridDeviceStateList.add(deviceState);
						} else {
							itemGridDeviceStateList.add("-1");
						}
					}
				} else if (type.equals("20211") || type.equals("20221")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(j)
							.getDeviceId()));
					int ks = deviceKeys.size();
					if (ks > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(j)
								.getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState;
						if (deviceKeys.get(0).getKeyState().equals("0")) {
							tgState = "0";
						} else {
							tgState = (To.strNumToIntNum(deviceKeys.get(0).getLevel()) / 10)
									+ "";
						}
						if (onLineState.equals("0")) {// 设备是否在线
							tgState = "-1";
						}
						itemGridDeviceStateList.add(tgState);
					}
				} else if (type.equals("20711")) {
					itemGridDeviceTypeList.add(type);
					itemGridDeviceNameList.add(devices.get(j).getDeviceName());
					itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(j)
							.getDeviceIconType()));
					itemGridDeviceIdList.add(devices.get(j).getDeviceId());
					itemGridDeviceDevidList.add(devices.get(j).getDevid());
					itemGridDeviceChList.add("1");
					String tgState = "0";
					// the device settings are stored as a JSON array in isOften
					String setting = "{setting:" + devices.get(j).getIsOften() + "}";
					try {
						JSONObject settingObj = new JSONObject(setting);
						JSONArray jsonarray = settingObj.getJSONArray("setting");
						JSONObject dataObj = jsonarray.getJSONObject(0);
						tgState = dataObj.optString("status");
						dataObj.optInt("level");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Any status other than "0" becomes "1", including an empty string from a
					// missing field; a parse failure leaves the initial "0".
					if (tgState.equals("0")) {
						tgState = "0";
					} else {
						tgState = "1";
					}
					if (onLineState.equals("0")) {// 设备是否在线
						tgState = "-1";
					}
					itemGridDeviceStateList.add(tgState);
				} else if (type.equals("20311") || type.equals("20321") || type.equals("20411")
						|| type.equals("20511") || type.equals("20611") || type.equals("26211")) {
					deviceKeys.clear();
					deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, devices.get(j)
							.getDeviceId()));
					if (deviceKeys.size() > 0) {
						itemGridDeviceTypeList.add(type);
						itemGridDeviceNameList.add(devices.get(j).getDeviceName());
						itemGridDeviceIconList.add(getIconToStr.geticonTostr(devices.get(j)
								.getDeviceIconType()));
						itemGridDeviceIdList.add(devices.get(j).getDeviceId());
						itemGridDeviceDevidList.add(devices.get(j).getDevid());
						itemGridDeviceChList.add("1");
						String tgState;
						if ((tempTime - lastTime) > 300
								&& (type.equals("20831") || type.equals("26211"))) {
							To.log("查询wifi设备在线状态type:" + type + " onLineState:"
									+ onLineState);
							sendOnLineOnenetHttp(devices.get(j).getDeviceId());
						}
						if (onLineState.equals("1")) {// 设备是否在线
							if (type.equals("20511") || type.equals("20911")) {
								if (To.strNumToIntNum(deviceKeys.get(0).getLevel()) > 20) {
									tgState = "1";
								} else {
									tgState = "0";
								}
							} else {
								tgState = (To.strNumToIntNum(deviceKeys.get(0).getLevel()) / 10)
										+ "";
							}
						} else {
							tgState = "-1";
						}
						itemGridDeviceStateList.add(tgState);
					}
				}
			}
			// Handing each buffer over and then nulling it means the next room starts with new
			// lists instead of writing into ones already stored.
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

		// The time is stored only when a query round was due, so the next interval is measured
		// from that round.
		if ((tempTime - lastTime) > 300) {
			PrefUtils.setString(getActivity(), "is_update_wifi_device_time", tempTime + "");
		}

		// This fragment is passed to the adapter, and its public methods take group and item
		// positions into these same lists.
		MyExpandableListViewHouseAdapter adapter = new MyExpandableListViewHouseAdapter(
				getActivity(), groupRoomNameList, itemDeviceNameList, itemDeviceTypeList,
				itemDeviceIconList, itemDeviceStateList, 0, MainHouseFragment.this);
		// 对expandableListview进行填充
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		// 展开所有group
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Saving the first visible row and its offset lets each rebuilt adapter reopen
					// at the same place through setSelectionFromTop below.
					expandableListViewPostion = view.getFirstVisiblePosition();
					expandableListViewTop = expandableListView.getChildAt(0).getTop();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		expandableListView.setSelectionFromTop(expandableListViewPostion, expandableListViewTop);
	}

	/**
	 * Kept across initData calls; both start at 0, so the first build shows the top of the list.
	 */
	private int expandableListViewPostion = 0;
	private int expandableListViewTop = 0;

	/**
	 * Dispatches on the "flag" extra: three flags rebuild the list, "VOICE" sends a switch
	 * command, "Update-token" reloads credentials and "jiguangtuisong-UPDATA-DEVICE" asks the
	 * server for fresh device data.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		private String masterMac;

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			if (flag.equals("GetAllDataOfHttp-getDeviceAndSceneData-s")) {
				initData();
			} else if (flag.equals("EditDevice-MainHomeFragment-s")) {
				initData();
			} else if (flag.equals("jiguangtuisong-mainfragment-s")) {
				initData();
			} else if (flag.equals("VOICE")) {
				// Storing the order makes the reply handler answer with a "Back-VOICE" broadcast.
				voiceOrder = intent.getStringExtra("voiceOrder");
				String state;
				String deviceType;
				// Only the exact close action sends state "0"; any other action sends "1". Device
				// id, devid, type and channel are fixed values, and the target state is passed as
				// keyState for the reply handler's state write-back.
				if (intent.getStringExtra("voiceAction").equals("关闭")) {
					deviceType = "20811";
					state = "0";
				} else {
					deviceType = "20811";
					state = "1";
				}
				sentZigbeeCMDsHttp(MasterIdAtPresent, "59", "1",
						sendCMDtrig(To.strNumToIntNum("19"), Integer.parseInt(deviceType),
								Integer.parseInt(state), Integer.parseInt("1")), token, deviceType,
						state);

			} else if (flag.equals("Update-token")) {
				MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
				token = PrefUtils.getString(getActivity(), "is_user_token", "");
				// masterMac is kept only in this receiver; the list is not rebuilt here.
				masterMac = PrefUtils.getString(getActivity(), "is_mastermac_atpresent", "");
			} else if (flag.equals("jiguangtuisong-UPDATA-DEVICE")) {
				To.log("MainHouseFragment里的广播接收着：机械手 直接更新设备");
				new GetAllDataOfHttp(getActivity())
						.getDeviceAndDeviceShorkcatListData("ADD-UPDATA-DEVICE");
			}
		}
	}

	/**
	 * Positions index the same parallel lists the adapter was built from; the dialog is opened
	 * with request code 2000.
	 */
	public void delAndUpdatDevice(int groupPositon, int itemPosition) {
		String deviceType = itemDeviceTypeList.get(groupPositon).get(itemPosition);
		String deviceId = itemDeviceIdList.get(groupPositon).get(itemPosition);
		String deviceName = itemDeviceNameList.get(groupPositon).get(itemPosition);

		Intent intent = new Intent();
		intent.putExtra("type", deviceType);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceName", deviceName);
		intent.setClass(getActivity(), UpdataDelDialog.class);
		startActivityForResult(intent, 2000);
	}

	public void intntActivity(int groutPositon, int itemPosition) {
		String deviceType = itemDeviceTypeList.get(groutPositon).get(itemPosition);
		String deviceId = itemDeviceIdList.get(groutPositon).get(itemPosition);
		String ch = itemDeviceChList.get(groutPositon).get(itemPosition);
		String devid = itemDeviceDevidList.get(groutPositon).get(itemPosition);
		String keyState = itemDeviceStateList.get(groutPositon).get(itemPosition);
		String deviceName = itemDeviceNameList.get(groutPositon).get(itemPosition);
		To.log("deviceType:" + deviceType);

		Intent intent = new Intent();
		intent.putExtra("flag", "normal");
		intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("deviceName", deviceName);
		// Switch types are toggled in place. A cell state of "1" or "-1" (on, whether online or
		// offline) sends "0"; anything else, such as "-2", sends "1".
		if (deviceType.equals("20111") || deviceType.equals("20121") || deviceType.equals("20131")
				|| deviceType.equals("20141") || deviceType.equals("20811")
				|| deviceType.equals("20821") || deviceType.equals("21211")) {
			String tempKeyState;
			if (keyState.equals("1") || keyState.equals("-1")) {
				tempKeyState = "0";
			} else {
				tempKeyState = "1";
			}
			sentZigbeeCMDsHttp(
					MasterIdAtPresent,
					deviceId,
					ch,
					sendCMDtrig(To.strNumToIntNum(devid), Integer.parseInt(deviceType),
							Integer.parseInt(tempKeyState), Integer.parseInt(ch)), token,
					deviceType, keyState);
			// The key state is written and the list rebuilt before the server replies; on failure
			// the reply handler writes back a state derived from the original keyState.
			deviceKeyDao.updateState(MasterIdAtPresent, deviceId, ch, tempKeyState);
			initData();
		} else if (deviceType.equals("25911")) {// 门禁的密码开启门
			// Channel "1" on this type means the gesture check must pass first; id and name are
			// saved for the 3000 result, and returning skips the shared intent.
			if (ch.equals("1")) {
				lockdeviceId = deviceId;
				lockdeviceName = deviceName;
				Intent intent31 = new Intent();
				intent31.setClass(getActivity(), LockGesturePwd.class);
				intent31.putExtra("flag", "verify");
				intent31.putExtra("deviceId", deviceId);
				startActivityForResult(intent31, 3000);
				return;
			} else {
				intent.setClass(getActivity(), LockMainActivity.class);
				startActivityForResult(intent, 1000);
			}
		} else if ((deviceType.equals("25111") || deviceType.equals("25211")
				|| deviceType.equals("25311") || deviceType.equals("25411")
				|| deviceType.equals("25511") || deviceType.equals("25611")
				|| deviceType.equals("25811") || deviceType.equals("21111")
				|| deviceType.equals("21121") || deviceType.equals("21131") || deviceType
					.equals("21141"))) {
			// All screen-opening branches share the extras set above and request code 1000; 27111
			// is started without a result, and unmatched types do nothing.
			intent.setClass(getActivity(), RFsensorDataList.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("25711")) {
			intent.setClass(getActivity(), com.example.homeiot.mpchart.TempHumDataList.class); // 温湿度曲线
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("22111") || deviceType.equals("26311")) {
			intent.setClass(getActivity(), TransmitMainActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("27111")) {
			intent.setClass(getActivity(), TestActivity.class);
			startActivity(intent);
		} else if (deviceType.equals("20211")) {
			intent.setClass(getActivity(), ControlZDimmerOnewayActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("20311") || deviceType.equals("20411")
				|| deviceType.equals("20511") || deviceType.equals("20611")) {
			intent.setClass(getActivity(), ControlZCurtainOnewayActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("20711")) {
			intent.setClass(getActivity(), ControlZColourActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("20831")) {
			intent.setClass(getActivity(), OutletActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("26211")) {
			intent.setClass(getActivity(), ControlZCurtainOnewayActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("34101") || deviceType.equals("34111")) {
			intent.setClass(getActivity(), MusicPlay.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("26411")) {
			intent.setClass(getActivity(), ControlTemp.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("21311")) {
			intent.setClass(getActivity(), ControlTemp.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("21321")) {
			intent.setClass(getActivity(), CentTempMainActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("20731")) {
			intent.setClass(getActivity(), ControlZRarmCoolActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("20911")) {
			intent.setClass(getActivity(), ControlZMechanicalActivity.class);
			startActivityForResult(intent, 1000);
		} else if (deviceType.equals("")) {
		} else {
		}
	}

	/**
	 * Set just before gesture verification starts and read when its result returns in
	 * onActivityResult.
	 */
	private String lockdeviceId;
	private String lockdeviceName;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000 && resultCode == 2001) {
		} else if (requestCode == 3000 && resultCode == 1001) {// 密码锁
			String flag = data.getStringExtra("flag");
			if (flag.equals("succ")) {
				Intent intent = new Intent();
				intent.putExtra("flag", "normal");
				intent.putExtra("MasterIdAtPresent", MasterIdAtPresent);
				intent.putExtra("deviceId", lockdeviceId);
				intent.putExtra("deviceType", "25911");
				intent.putExtra("deviceName", lockdeviceName);
				intent.setClass(getActivity(), LockMainActivity.class);
				startActivityForResult(intent, 1000);
			}
		} else if (requestCode == 4000 && resultCode == 1001) {// 4000修改楼层
			tv_titlename.setText(data.getStringExtra("floorName") + "-楼层");
			nowFloorId = data.getStringExtra("floorId");
			PrefUtils.setString(getActivity(), "is_now_floor", nowFloorId);
			initData();
		}
	}

	/**
	 * Posts master_id and type=2 as a form body with the token header. Only a non-200 reply
	 * matters here: if its msg is the invalid-token text, ExitAgainLogin is started; a reply that
	 * is not JSON is only logged.
	 */
	public void sendOnLineOnenetHttp(final String masterid) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&type=2", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_status, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("查询WiFi设备在线:master_id=" + masterid + " result:" + result);
						try {
							JSONObject dataObj = new JSONObject(result);
							String code = dataObj.optString("code");
							if (code.equals("200")) {
								dataObj.optString("data").equals("false");
							} else {
								String msg = dataObj.optString("msg");
								if (msg.equals("账号或者token无效，请重新登入")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ExitAgainLogin.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getActivity(), " 网络故障！");
					}
				});
	}

	/**
	 * 发送指令
	 */
	private String sendCMDtrig(int devid, int type, int status, int ch) {
		// Builds the command JSON with cmd "edit" and integer fields. For example, devid 19, type
		// 20811, status 1 and ch 1 give the keys cmd, type, devid, value and ch with the values
		// edit, 20811, 19, 1 and 1.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", status);
			jsonObject.put("ch", ch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:" + devid + " " + data);
		return data;
	}

	public void sentZigbeeCMDsHttp(final String masterid, final String deviceId, final String ch,
			final String cmd, final String token, final String device_type,
			final String keyState) {
		// Posts master_id, the command JSON and device_type as a form body with the token header.
		// The callbacks stop early once the fragment is no longer attached, because they need
		// getActivity.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id=" + masterid + "&cmd=" + cmd
					+ "&device_type=" + device_type, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						To.log("result时间:" + result);
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							// On code 200, a voice command is answered with "Back-VOICE" and the
							// order text; a tap command only marks the device online in the
							// database, without rebuilding.
							if (code.equals("200")) {
								if (!voiceOrder.equals("")) {
									intentServer.putExtra("flag", "Back-VOICE");
									intentServer.putExtra("voiceOrder", "已" + voiceOrder);
									getActivity().sendBroadcast(intentServer);
									voiceOrder = "";
								} else {
									// 写入数据库
									deviceDao.updateDeviceState(MasterIdAtPresent, deviceId, "1");
								}
							} else {
								// A nested code of 17 in data marks the device offline, as does
								// the host-offline msg when data is empty; other errors only show
								// the message.
								String data = codeObj.optString("data");
								if (!data.equals("")) {
									if (data.equals("false")) {
										To.tos(getActivity(), "控制失败!" + msg);
									} else {
										JSONObject data1 = new JSONObject(data);
										int code1 = data1.optInt("code");
										if (code1 == 17) {
											To.tos(getActivity(), "该设备掉线!");
											// 写入数据库
											deviceDao.updateDeviceState(MasterIdAtPresent,
													deviceId, "0");
										} else {
											To.tos(getActivity(), "控制失败!" + msg);
										}
									}
								} else {
									To.tos(getActivity(), "控制失败!" + msg);
									if (msg.equals("主机已经掉线")) {
										deviceDao.updateDeviceState(MasterIdAtPresent, deviceId,
												"0");
									}
								}
								// Restores the on/off state the cell showed before the tap: "0"
								// and "-2" write "0", while "-1" and anything else write "1". For
								// example, a tapped "-1" cell sent "0", and here "1" is written
								// back, undoing the write made in intntActivity.
								String state;
								if (keyState.equals("0")) {
									state = "0";
								} else if (keyState.equals("-1")) {
									state = "1";
								} else if (keyState.equals("-2")) {
									state = "0";
								} else {
									state = "1";
								}
								deviceKeyDao.updateState(MasterIdAtPresent, deviceId, ch, state);
								// Rebuilding after the write-back makes the cell show the restored
								// state; an invalid-token msg then also starts ExitAgainLogin.
								initData();
								if (msg.equals("账号或者token无效，请重新登入")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ExitAgainLogin.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON is treated as a failure: the same
							// write-back runs, and a pending voice order is answered with the
							// failure text.
							e.printStackTrace();
							String state;
							if (keyState.equals("0")) {
								state = "0";
							} else if (keyState.equals("-1")) {
								state = "1";
							} else if (keyState.equals("-2")) {
								state = "0";
							} else {
								state = "1";
							}
							deviceKeyDao.updateState(MasterIdAtPresent, deviceId, ch, state);
							initData();

							if (!voiceOrder.equals("")) {
								intentServer.putExtra("flag", "Back-VOICE");
								intentServer.putExtra("voiceOrder", "控制失败");
								getActivity().sendBroadcast(intentServer);
								voiceOrder = "";
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						// A network failure runs the same write-back and rebuild, and answers any
						// pending voice order with the failure text.
						To.tos(getActivity(), "控制命令网络失败！");
						String state;
						if (keyState.equals("0")) {
							state = "0";
						} else if (keyState.equals("-1")) {
							state = "1";
						} else if (keyState.equals("-2")) {
							state = "0";
						} else {
							state = "1";
						}
						deviceKeyDao.updateState(MasterIdAtPresent, deviceId, ch, state);
						initData();
						if (!voiceOrder.equals("")) {
							intentServer.putExtra("flag", "Back-VOICE");
							intentServer.putExtra("voiceOrder", "控制失败");
							getActivity().sendBroadcast(intentServer);
							voiceOrder = "";
						}
					}
				});
	}
}
