/*
 * Lists the floors (areas) stored locally for the currently selected master and lets users with
 * authority "1" or "3" add, rename, reorder by drag, or delete them. Floors are read from FloorDao
 * into floors, with parallel name and id lists. Row clicks, long clicks, the add button and
 * MsgReceiver open NameDialogActivity or DeleteDialog with request codes 1000 (add), 2000 (rename)
 * and 3000 (delete). onActivityResult turns result code 1001 into a form-encoded POST carrying the
 * saved token, and a reply code of "200" asks GetAllDataOfHttp to refetch floor data. A broadcast
 * flagged "GetAllDataOfHttp-AreaManagerActivity-s" makes MsgReceiver call initData, which reloads
 * the list from the database.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.DeleteDialog;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mobeta.android.dslv.DragSortListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorManagerActivity extends Activity {
	private ListView listView;
	private MsgReceiver msgReceiver;
	/**
	 * Parallel to floors: index i of both lists describes floors.get(i), so a list position can be
	 * mapped to a floor id without touching the Floor objects.
	 */
	private List<String> areaList;
	private List<String> areaIdList;
	/**
	 * Empty string when no master has been saved; it filters the floors that are loaded and is
	 * sent as master_id when a floor is added.
	 */
	private String MasterIdAtPresent;
	private AreaListAdapter areaListAdapter;
	String newAreaName;
	Message msg1;
	private LinearLayout ll_top;
	private TextView tv_titlename;
	/**
	 * "1" and "3" unlock editing, and "0" makes the add button ask for a host first. The default
	 * "2" when nothing is saved falls into the refused branch everywhere.
	 */
	private String userAuthority;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_area_list);
		listView = (ListView) findViewById(R.id.listView1);

		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_top.setVisibility(View.VISIBLE);
		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_titlename.setText("区域管理");

		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent",
				"");
		userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
		// The field initializer has already set version to 1 before onCreate runs, so that value
		// is the fallback when the preference is missing.
		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		// The token is sent as the "token" header of every request made here, so it must be loaded
		// before any of them can run.
		token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
			
		// 新建BroadcastReceiver
		msgReceiver = new MsgReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with exactly this action reach MsgReceiver.
		intentFilter.addAction("com.example.communication.RECEIVER");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(msgReceiver, intentFilter);
		}
		// The receiver is registered before the first load, so a refresh broadcast that arrives
		// afterwards reloads the list again.
		initData();
	}
	
	
	private DeviceDao deviceDao;
	private List<Device> devices;
	/**
	 * Rebuilds every list and a new adapter on each call, so a refresh replaces the shown data
	 * instead of patching it. It is called from onCreate and again from MsgReceiver after each
	 * server refresh.
	 */
	private void initData() {
		floorDao = new FloorDao(this);
		floors = new ArrayList<Floor>();
		floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent));

		deviceDao = new DeviceDao(this);
		devices = new ArrayList<Device>();

		// One past the current count, e.g. 3 floors give 4.
		order = floors.size() + 1;
		areaList = new ArrayList<String>();
		areaIdList = new ArrayList<String>();
		int rs = floors.size();
		for (int i = 0; i < rs; i++) {
			areaList.add(floors.get(i).getFloorName());
			areaIdList.add(floors.get(i).getFloorId());
		}

		// Binding a fresh adapter makes the DragSortListView show the rebuilt floors list, because
		// the old adapter would still point at the replaced list object.
		areaListAdapter = new AreaListAdapter();
		mDslvProductList = (DragSortListView) findViewById(R.id.dslv_product_list);
		mDslvProductList.setDropListener(onDrop);
		mDslvProductList.setAdapter(areaListAdapter);

	}

	private DragSortListView mDslvProductList;
	private ProductListAdapter mProductListAdapter;
	private ArrayList<ProductInfoBean> productInfoList;
	/**
	 * Drop positions are 0-based and the order sent to the server is 1-based, so dragging row 0 to
	 * position 2 posts the id of areaIdList.get(0) with order "3". The local lists are not
	 * rearranged here; they change only when initData reloads them.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			To.log("from:" + from + " to:" + to);
			if (from != to) {
				updateRoomOrderHttp(areaIdList.get(from), to + 1 + "");
			}
		}
	};

	private void initProductList() {
		productInfoList = new ArrayList<ProductInfoBean>();

		ProductInfoBean productInfo1 = new ProductInfoBean("EURUSD1");
		ProductInfoBean productInfo2 = new ProductInfoBean("EURUSD2");
		ProductInfoBean productInfo3 = new ProductInfoBean("EURUSD3");
		ProductInfoBean productInfo4 = new ProductInfoBean("EURUSD4");
		ProductInfoBean productInfo5 = new ProductInfoBean("EURUSD5");
		ProductInfoBean productInfo6 = new ProductInfoBean("EURUSD6");
		ProductInfoBean productInfo7 = new ProductInfoBean("EURUSD7");

		productInfoList.add(productInfo1);
		productInfoList.add(productInfo2);
		productInfoList.add(productInfo3);
		productInfoList.add(productInfo4);
		productInfoList.add(productInfo5);
		productInfoList.add(productInfo6);
		productInfoList.add(productInfo7);
	}

	/**
	 * The row count comes from floors, and every row reads its name and id from the same index in
	 * floors.
	 */
	class AreaListAdapter extends BaseAdapter {
		// 获取集合长度
		@Override
		public int getCount() {
			return floors.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 获取每条item的显示内容
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			// A recycled row view is reused, but both listeners are set again below so they
			// capture the current position.
			if (convertView == null) {
				view = View.inflate(FloorManagerActivity.this,
						R.layout.wifilist_item, null);
			} else {
				view = convertView;
			}

			TextView tv_wifi_name = (TextView) view
					.findViewById(R.id.tv_wifi_name);
			tv_wifi_name.setText(floors.get(position).getFloorName());
			
			LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
			rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userAuthority.equals("1") || userAuthority.equals("3")){//是管理人员
						Intent intent = new Intent();
						intent.setClass(FloorManagerActivity.this,
								NameDialogActivity.class);
						intent.putExtra("title", "修改名称");
						intent.putExtra("name", floors.get(position).getFloorName());
						// The id must be stored before the dialog opens: the rename branch of
						// onActivityResult reads tempRoomId, because the dialog only returns a
						// name.
						tempRoomId = floors.get(position).getFloorId();
						startActivityForResult(intent, 2000);
					} else {
						To.tos(getApplicationContext(), "非管理员，无权限");
					}
					
				}
			});

			rl_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// This toast appears on every long click, even when the user lacks permission.
					To.tos(getApplicationContext(), "长按删除");
					
					if (userAuthority.equals("1") || userAuthority.equals("3")){//是管理人员
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),DeleteDialog.class);
						intent.putExtra("flag", "del");
						intent.putExtra("message", "是否确认删除:\n" + floors.get(position).getFloorName());
						// The floor id travels under the "sceneId" extra, and the delete branch of
						// onActivityResult reads that key back from the result data.
						intent.putExtra("sceneId", floors.get(position).getFloorId());
						startActivityForResult(intent, 3000);
					} else {
						To.tos(getApplicationContext(), "非管理员，无权限");
					}
					// Returning true consumes the long press, so the row's click listener does not
					// also open the rename dialog.
					return true;
				}
			});
			return view;
		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			To.log("MasterActivity广播接收着：" + flag);
			// Reload after GetAllDataOfHttp has refreshed the floor data.
			if (flag.equals("GetAllDataOfHttp-AreaManagerActivity-s")) {
				initData();
			} else if (flag.equals("editAreaName")) {
				To.tos2(context, "修改名称");
				String roomId = intent.getStringExtra("roomId");
				String roomName = intent.getStringExtra("roomName");
				To.log("roomName:" + roomName + " roomId:" + roomId);
				
				if (userAuthority.equals("1") || userAuthority.equals("3")){//是管理人员
					Intent intent2 = new Intent();
					intent2.setClass(FloorManagerActivity.this,
							NameDialogActivity.class);
					intent2.putExtra("title", "修改名称");
					intent2.putExtra("name", roomName);
					tempRoomId = roomId;
					startActivityForResult(intent2, 2000);
				} else {
					To.tos(getApplicationContext(), "非管理员，无权限");
				}
			} else if (flag.equals("deleteAreaName")) {
				To.tos2(context, "长按删除");
				String roomId = intent.getStringExtra("roomId");
				String roomName = intent.getStringExtra("roomName");
				To.log("roomName:" + roomName + " roomId:" + roomId);
				
				if (userAuthority.equals("1") || userAuthority.equals("3")){//是管理人员
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),DeleteDialog.class);
					intent2.putExtra("flag", "del");
					intent2.putExtra("message", "是否确认删除:\n" + roomName);
					intent2.putExtra("sceneId", roomId);
					startActivityForResult(intent2, 3000);
				} else {
					To.tos(getApplicationContext(), "非管理员，无权限");
				}
			}
		}
	}

	/**
	 * Opens the name dialog with an empty name under request code 1000 for authorities "1" and
	 * "3". Authority "0" is told to add a host first, and every other value is refused.
	 */
	public void settingOnClick(View view) {
		

		if(userAuthority.equals("1") || userAuthority.equals("3")){
			Intent intent = new Intent();
			intent.setClass(this, NameDialogActivity.class);
			intent.putExtra("title", "楼层名称");
			intent.putExtra("name", "");
			startActivityForResult(intent, 1000);
		}else if(userAuthority.equals("0")){
			To.tos(getApplicationContext(), "请先添加主机!");
		}else{
			To.tos(getApplicationContext(), "非管理员，无权限");
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1001 triggers any work, so a dialog closed any other way leaves the
		// data unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			// 添加区域结果
			newAreaName = data.getStringExtra("name");
			addRoomNameHttp(MasterIdAtPresent, newAreaName, token);
		} else if (requestCode == 2000 && resultCode == 1001) {
			String updateName = data.getStringExtra("name");
			// This local list shadows the field. It looks the floor up again by tempRoomId so the
			// rename re-sends its current order; if the floor no longer exists locally, no request
			// is made.
			List<Floor> floors = new ArrayList<Floor>();
			floors.addAll(floorDao.find(tempRoomId));
			if (floors.size() > 0) {
				updateRoomNameHttp(tempRoomId, updateName, floors.get(0).getFloorOrder() + "");
			}
		} else if (requestCode == 3000 && resultCode == 1001) {
			// 删除区域结果
			if (userAuthority.equals("1") || userAuthority.equals("3")){//是管理人员
				String roomId = data.getStringExtra("sceneId");
				devices.clear();
				// Collects the devices of every room that belongs to this floor. For example, a
				// floor with two rooms where one room holds a single device gives a size of 1, and
				// the delete is refused.
				for (Room r : new RoomDao(this).findOfMasterIdAndFloorId(MasterIdAtPresent, roomId)) devices.addAll(deviceDao.find(MasterIdAtPresent, r.getRoomId()));
				if(devices.size() > 0){
					To.tos(getApplicationContext(), "该房间有设备！请先修改设备房间，或者删除设备！");
				}else{
					delRoomHttp(roomId);
				}
			} else {
				To.tos(getApplicationContext(), "非管理员，无权限删除！");
			}
		}
	}

	private String token;

	/**
	 * POSTs master_id and the URL-encoded name as a form body with the token header. A "200" code
	 * starts a floor refresh, another code shows the server's msg, and a JSON parse error or
	 * network failure shows a toast.
	 */
	public void addRoomNameHttp(String masterId, String roomName, String ptoken) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", ptoken);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			// Java guarantees UTF-8 support, so the catch below is not reached with this charset
			// name.
			requestParams.setBodyEntity(new StringEntity("master_id=" + masterId + "&name="
					+ URLEncoder.encode(roomName, "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_add, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							To.tos(getApplicationContext(), "添加房间名json失败！");
							e.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {// 获取信息成功
							//更新所有数据采用这种方式
							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(
									FloorManagerActivity.this);
							// The refresh runs through GetAllDataOfHttp; the list updates only
							// when its "GetAllDataOfHttp-AreaManagerActivity-s" broadcast reaches
							// MsgReceiver and initData runs.
							getAllDataOfHttp.getFloorData("ROOM");
							
						} else {
							To.tos(getApplicationContext(), "添加房间名失败！"+msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "添加房间名网络失败！");
					}
				});
	}

	private FloorDao floorDao;
	private List<Floor> floors;

	/**
	 * Sends only the floor id to the delete endpoint. It is called only after onActivityResult has
	 * checked that the floor's rooms hold no devices.
	 */
	public void delRoomHttp(String roomId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			requestParams.setBodyEntity(new StringEntity(
					"&id=" + roomId, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_delete,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							To.log("删除房间json失败！");
							e.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {// 获取信息成功
							To.tos(getApplicationContext(), "删除房间成功");
							//更新所有数据采用这种方式
							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(
									FloorManagerActivity.this);
							getAllDataOfHttp.getFloorData("ROOM");
						} else {
							To.tos(getApplicationContext(), "删除房间失败！"+msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除房间网络失败！");
					}
				});
	}

	private String tempRoomId;

	/**
	 * The order is sent together with the new name, and onActivityResult passes the floor's stored
	 * order, so renaming keeps the floor in place.
	 */
	public void updateRoomNameHttp(String roomId, String roomName, String order) {
		To.log("roomId:" + roomId + " roomName:" + roomName);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			requestParams.setBodyEntity(new StringEntity("&id=" + roomId +
					"&name=" + URLEncoder.encode(roomName, "UTF-8") + "&order=" + order, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_edit,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改房间名 result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							To.tos(getApplicationContext(), "修改房间名json失败！");
							e.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {// 获取信息成功
							To.tos(getApplicationContext(), "修改房间名成功");
							//更新所有数据采用这种方式
							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(
									FloorManagerActivity.this);
							getAllDataOfHttp.getFloorData("ROOM");
						} else {
							To.tos(getApplicationContext(), "修改房间名失败！"+msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改房间名网络失败！");
					}
				});
	}
	
	/**
	 * Uses the same edit endpoint as renaming but sends only the id and the new 1-based order. On
	 * "200" it refreshes the floor data so the list shows the order the server now holds.
	 */
	public void updateRoomOrderHttp(String roomId, String order) {
		To.log("roomId:" + roomId + " order:" + order);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams("UTF-8");
		requestParams.addHeader("token", token);
		requestParams.setContentType("application/x-www-form-urlencoded");
		try {
			requestParams.setBodyEntity(new StringEntity("&id=" + roomId + "&order=" + order, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_floor_edit,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改房间名 result:" + result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							To.tos(getApplicationContext(), "修改房间名json失败！");
							e.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");
						if (code.equals("200")) {// 获取信息成功
							To.tos(getApplicationContext(), "修改房间顺序成功");
							//更新所有数据采用这种方式
							GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(
									FloorManagerActivity.this);
							getAllDataOfHttp.getFloorData("ROOM");
						} else {
							To.tos(getApplicationContext(), "修改房间顺序失败！"+msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改房间顺序网络失败！");
					}
				});
	}
	
	/**
	 * Overwritten in onCreate from the "is_version" preference.
	 */
	private int version = 1;
	private int order;

	/**
	 * Any touch that no child view consumes closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
		// the activity is gone.
		unregisterReceiver(msgReceiver);
	}

}
