/*
 * Shows the scene list for the current master from the local scene database and sends scene
 * actions to the server. initData is the one refresh path. It rereads the stored preferences,
 * picks the floor for the title, rebuilds the scene list and adapter, and restores the scroll
 * position. It runs at creation, after enable and delete responses, after a floor is chosen, and
 * on two broadcast flags. Deletion takes two steps: delScene opens a confirmation dialog, and
 * onActivityResult then checks the master and the user's rights before delSceneHttp posts the
 * delete. Each HTTP method reads the token field at call time, so an "Update-token" broadcast
 * affects only later requests.
 */
package com.example.homeiot.fragment.scene;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.example.homeiot.DeleteDialog;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaFloorListActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.scene.SceneActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.RefreshableView;
import com.example.homeiot.utils.To;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are copies of stored preferences taken by initData or by the receiver, so they show
 * the stored values as of the last such call, not live values.
 */
public class MainSceneFragment extends Fragment {

	ListView lv_scene;

	LinearLayout ll_back;
	TextView tv_titlename;
	TextView tv_scene_add;
	private List<Device> devices;
	private DeviceDao deviceDao;
	private List<Scene> scenes;
	private SceneDao sceneDao;
	private boolean MasterAtPresentOnline;
	private List<Scene> scenesTemp;
	private String sceneId;

	private List<DeviceKey> deviceKeys;
	private DeviceKeyDao deviceKeyDao;

	private List<Floor> floors;
	private FloorDao floorDao;

	/**
	 * MasterIdAtPresent and masterId are read from the same preference key in initData, but the
	 * "Update-token" broadcast refreshes only MasterIdAtPresent.
	 */
	private String MasterIdAtPresent;  //方便调用
	private String masterId;
	private String onenetMasterIdAtPresent;
	private String masterType;
	private String userIdAtPresent;
	/**
	 * An empty value means no floor is chosen yet; initData then falls back to the first floor of
	 * the master.
	 */
	private String nowFloorId = "";

	/**
	 * Used as a waiting overlay around the delete request: it is shown just before delSceneHttp,
	 * and every delete callback branch dismisses it.
	 */
	private PopupWindow mPopupWindow;


	private  String token;

	private int version = 1;
	private GetDeviceMessageForType getIconToStr;

	private String cmd_uuid;

	//手动选择模式(联动模式)
	private ShortcatSceneDao shortcatSceneDao;
	private List<ShortcatScene> shortcatScenes;
	private int intflagtxz = 0;
	private Thread mThread = null;

	private String masterMacAtPresent;

	private String triggerDevId;

	private View popupView;

	/**
	 * The broadcast receiver and initData replace this initial value; initData reads it with
	 * default "2", and deletion is allowed only for "1" or "3".
	 */
	private String userAuthority = "0";  // 0默认 非管理员

	private MsgReceiver msgReceiver;

	RefreshableView refreshableView;

	/**
	 * Saved when scrolling stops and reapplied at the end of initData, so rebuilding the adapter
	 * keeps the list where the user left it instead of jumping to the top.
	 */
	private int expandableListViewPostion = 0;
	private int expandableListViewTop = 0;

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Views must be bound before initData at the end of this method, because initData sets the
		// title text and the list adapter.
		View view = inflater.inflate(R.layout.main_scene_fragment, container,
				false);
		lv_scene = (ListView)view.findViewById(R.id.lv_scene);
		// With no scenes in the adapter, the list hides and the "no message" view shows in its
		// place.
		lv_scene.setEmptyView(view.findViewById(R.id.tv_noMessage));
		tv_titlename = (TextView) view.findViewById(R.id.tv_titlename);
		tv_scene_add = (TextView) view.findViewById(R.id.tv_setting);
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		refreshableView=(RefreshableView)view.findViewById(R.id.refreshable_view);

		//获取版本信息
		version = PrefUtils.getInt(getActivity(), "is_version", version);

		deviceDao = new DeviceDao(getActivity());
		deviceKeyDao = new DeviceKeyDao(getActivity());
		sceneDao = new SceneDao(getActivity());
		shortcatSceneDao = new ShortcatSceneDao(getActivity());

		popupView = inflater.inflate(R.layout.wait_dialog, null);
		popupView = inflater.inflate(R.layout.wait_dialog, null);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the true argument makes the
		// popup focusable, so it takes input while the delete request runs.
		mPopupWindow = new PopupWindow(popupView, -1, -2, true);
		mPopupWindow.setTouchable(true); // 设置popupwindow可点击
		mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null)); // 要为popupwindow设置一个背景才有效

		// Device ids that mark the two system scenes; delScene refuses to delete a scene whose
		// devId matches either one. With the default "0", a scene whose devId is "0" also counts
		// as a system scene.
		masterSceneAlarm = PrefUtils.getString(getActivity(), "is_master_scene_alarm", "0");
		masterSceneDoorbell = PrefUtils.getString(getActivity(), "is_master_scene_doorbell", "0");

		/** 选择楼层 */
		tv_titlename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Even after the toast, the floor list still opens; its result comes back under
				// request code 4000 in onActivityResult.
				To.tos(getActivity(), "选择楼层 未开发！");
				Intent intent = new Intent();
				intent.setClass(getActivity(), AreaFloorListActivity.class);
				startActivityForResult(intent, 4000);
			}
		});

		/** 返回键 */
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the scene message list as a new activity rather than finishing this
				// screen.
				intent.setClass(getActivity(), SceneMessageDataList.class);
				startActivity(intent);

			}
		});


		/**
		 * 下拉刷新控件从下拉到刷新到刷新结束的回调事件
		 */
		//数据刷新
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Only requests fresh scene data and ends the pull animation after one second;
				// this callback does not call initData, so the list changes only when initData
				// next runs, such as on the receiver's "GetData-GET_SCENE-s" flag.
				new GetAllDataOfHttp(getActivity()).getSceneListData("UPDATA-SCENE");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//刷新数据
				refreshableView.finishRefreshing();
			}
		}, 6);


		getIconToStr = new GetDeviceMessageForType();


		initData();
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		msgReceiver = new MsgReceiver();    //动态注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		activity.registerReceiver(msgReceiver,intentFilter);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(msgReceiver);
		super.onDetach();
	}

	/**
	 * Safe to call repeatedly in the sense that each call replaces the floor list, the scene list
	 * and the adapter wholesale; it also rebinds the add button and scroll listeners each time.
	 */
	public void initData() {
		To.log("MainSceneFragment刷新initData()");
		onenetMasterIdAtPresent = PrefUtils.getString(getActivity(), "is_onenetmasterid_atpresent", "");
		MasterAtPresentOnline = PrefUtils.getBoolean(getActivity(), "is_master_atpresent_online", false);
		masterId = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");

		userAuthority = PrefUtils.getString(getActivity(), "is_user_authority", "2");

		MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
		masterMacAtPresent = PrefUtils.getString(getActivity(), "is_mastermac_atpresent", "");
		userIdAtPresent = PrefUtils.getString(getActivity(), "is_userid", "");
		token = PrefUtils.getString(getActivity(), "is_user_token", "");

		//-- s 楼层
		nowFloorId = PrefUtils.getString(getActivity(), "is_now_floor_scene", "");
		floorDao = new FloorDao(getActivity());
		floors = new ArrayList<Floor>();
		floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent)); //所有的楼层
		// Floor choice: with one floor, that floor wins over any saved id; with several, a saved
		// id is kept and an empty one becomes the first floor; with none, the saved value
		// (possibly "") stays. The choice is not written back to preferences here; only the floor
		// result in onActivityResult stores it.
		if(floors.size()>0){
			if(floors.size()==1){
				nowFloorId = floors.get(0).getFloorId(); //第一个
			}else{
				if(nowFloorId.equals("")){  //第一次进来
					nowFloorId = floors.get(0).getFloorId(); //第一个
				}
			}
		}
		floors.clear();
		// The list is reused to hold just the chosen floor; if the floor is not found, the title
		// keeps its previous text.
		floors.addAll(floorDao.find(nowFloorId)); //查本楼层
		To.log("楼层："+nowFloorId+" floors.size():"+floors.size());
		if(floors.size()>0){
			tv_titlename.setText(floors.get(0).getFloorName()+"-楼层");  //名称-楼层
		}


		scenes = new ArrayList<Scene>();
		// Scenes are loaded by master id only; nowFloorId does not filter them.
		scenes.addAll(sceneDao.find(MasterIdAtPresent));

		// The adapter gets this fragment and the same scenes list; updateScene, delScene and
		// updateSceneOfAdapter index into that list by position, so positions must come from the
		// adapter built on the current list.
		MySceneListViewAdapter adapter = new MySceneListViewAdapter(
				getActivity(), scenes, this,"fragment");
		lv_scene.setAdapter(adapter);


		/** 跳转添加情景界面 */
		tv_scene_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				masterType = PrefUtils.getString(getActivity(), "is_master_type", "");
				To.log("主机类型："+masterType);
				// Master type "34000" is treated as having no master, which blocks adding a scene.
				if(masterType.equals("34000")){  //你没主机
					To.tos(getActivity(),"需要先添加主机！");
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), SceneActivity.class);
					// "add" is passed in place of a real scene id so SceneActivity creates a new
					// scene instead of editing one.
					intent.putExtra("sceneId","add");
					startActivity(intent);
				}

			}
		});


		/** ListView滑动事件监听 */
		lv_scene.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 滚动停止
					case SCROLL_STATE_IDLE:
						//向上滑动时，最上面出现的item的下标。比如向上滑动时，第一屏是从5到10这6个item，那么现在的这个就是第5个
						expandableListViewPostion = view.getFirstVisiblePosition();
						// 获取屏幕上现有的第一个item
						// 如果列表中有一个items的话，getChildAt(0)会获取到第一个child的view对象
						// 调用getTop，表示这个view对象的顶部离ListView顶部有多高
						expandableListViewTop = lv_scene. getChildAt(0).getTop();
						To.log("expandableListViewPostion:"+expandableListViewPostion+" expandableListViewTop:"+expandableListViewTop);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		//让ListView滑动到某个位置，这个位置的item向上滑动时第一个出现的item的下标posotion和top
		lv_scene.setSelectionFromTop(expandableListViewPostion, expandableListViewTop);

	}

	/**
	 * Opens the editor for the scene at this adapter position, passing its real scene id.
	 */
	public void updateScene(int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SceneActivity.class);
		intent.putExtra("sceneId", scenes.get(position).getSceneId());
		startActivity(intent);
	}

	private String masterSceneAlarm;
	private String masterSceneDoorbell;

	/**
	 * Only opens the confirmation dialog under request code 1000; the actual delete happens in
	 * onActivityResult once the dialog returns 1001 with the sceneId extra.
	 */
	public void delScene(int position) {
		Intent intent = null;
		if(scenes.get(position).getDevId().equals(masterSceneAlarm) || scenes.get(position).getDevId().equals(masterSceneDoorbell) ){ //系统情景
			To.tos(getActivity(), "系统情景，不能删除！");
		}else{ //删除
			intent = new Intent();
			intent.setClass(getActivity(), DeleteDialog.class);
			intent.putExtra("flag", "del"); //删除
			intent.putExtra("message", "是否确认删除:\n" + scenes.get(position).getName() + " 情景！");
			intent.putExtra("sceneId", scenes.get(position).getSceneId());
			startActivityForResult(intent, 1000);
		}

	}



	// 手动选择模式 Scene执行
	public void updateSceneOfAdapter(int position, String flag) {
		// The scene's devId and id are stored in fields before the flag is checked, so they change
		// even when the flag matches none of the three labels and nothing else happens.
		triggerDevId =  scenes.get(position).getDevId();
		To.log("scenes devid:"+triggerDevId);

		sceneId = scenes.get(position).getSceneId();
		if (flag.equals("执行情景")) {
			To.tos(getActivity(), "执行情景");

			// The scene id must be numeric; Integer.parseInt throws NumberFormatException
			// otherwise.
			triggerSceneHttp(MasterIdAtPresent, Integer.parseInt(sceneId));

		} else if (flag.equals("启用情景")) {
			To.tos(getActivity(), flag);
			// 编辑
			updateSceneEnabledHttp(sceneId, 1);
		} else if (flag.equals("禁用情景")) {
			To.tos(getActivity(), flag);
			// 编辑
			updateSceneEnabledHttp(sceneId, 0);
		}

	}

	/**
	 * 发送Zigbee命令
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token){
		HttpUtils utils = new HttpUtils();


		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid
					+"&cmd="+cmd
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_zigbeeCMDs,
				params,
				new RequestCallBack<String>() {

					@Override

					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						To.log("设置:"+result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							codeObj.optString("msg");
							code.equals("200");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * 触发情景
	 */
	public void triggerSceneHttp(String masterid, int sceneid){
		To.log("masterid:"+masterid+" sceneid:"+sceneid);
		HttpUtils utils = new HttpUtils();


		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid
					+"&scene_id="+sceneid
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_trigger_scene,
				params,
				new RequestCallBack<String>() {

					@Override

					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Callbacks arrive after the request finishes; if the fragment has been
						// detached by then, getActivity() is null and the toasts below would have
						// no context, so the callback stops.
						if (getActivity() == null) {
							return;
						}
						final String result = responseInfo.result;
						To.log("result:"+result);
						//{"code":"200","msg":"OK","data":{}}
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
							String code = dataObj.optString("code");
							String msg = dataObj.optString("msg");
							if(code.equals("200")){
								To.tos(getActivity(),"情景执行成功！");
							}else{
								To.tos(getActivity(),"情景执行失败！ "+msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						To.tos(getActivity(),"情景执行失败 网络故障！");
					}
				});
	}
	/**
	 * 发送Zigbee命令，手动执行情景
	 */
	public void sentZigbeeCMDsHttp(String masterid, String cmd, String token, String device_type){
		HttpUtils utils = new HttpUtils();


		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("master_id="+masterid
					+"&cmd="+cmd
					+"&device_type="+device_type
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_zigbeeCMDs,
				params,
				new RequestCallBack<String>() {

					@Override

					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						final String result = responseInfo.result;
						To.log("result:"+result);
						JSONObject codeObj = null;
						try {
							codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							codeObj.optString("msg");
							if(code.equals("200")){
								To.tos(getActivity(),"情景手动执行成功");
							}else{
								To.tos(getActivity(),"情景手动执行失败！");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						To.tos(getActivity(),"情景手动执行 网络失败");
					}
				});
	}


	/**
	 * 启用禁用情景
	 */
	public void updateSceneEnabledHttp(final String sceneId, final int enabled){
		HttpUtils utils = new HttpUtils();


		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);

			params.setContentType("application/x-www-form-urlencoded");
			try {
				params.setBodyEntity(new StringEntity("scene_id="+sceneId
						+"&enable="+enabled
						, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_edit_scene,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						final String result = responseInfo.result;
						To.log("修改情景enabled result:"+result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							To.tos(getActivity(),"情景enabled修改json失败！");
							e.printStackTrace();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");

						if(code.equals("200")){
							// Only a "200" reply updates the local enabled flag ("1" or "0" from
							// enabled+""); it is keyed by masterId, which comes from the same
							// preference as MasterIdAtPresent.
							sceneDao.updateEnabled(masterId,sceneId,enabled+"");
							initData();
						}else{
							To.tos(getActivity(),"修改失败！"+msg);
							initData();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						To.tos(getActivity(),"网络失败！");
						initData();
					}
				});
	}

	//回调 删除情景
	//回调 楼层
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 is the delete confirmation. The dialog must return result 1001 with a
		// "sceneId" extra, and the master-online and admin checks run before any request is sent.
		if(requestCode ==  1000 && resultCode == 1001){
			sceneId = data.getStringExtra("sceneId");
			if (!MasterAtPresentOnline) {
				To.tos(this.getActivity(), "主机不在线！");
				return;
			}
			if (!(userAuthority.equals("1") || userAuthority.equals("3"))) {
				To.tos(this.getActivity(), "非管理员，无权限删除！");
				return;
			}
			// 根据sceneId得到scene
			scenesTemp = new ArrayList<Scene>();
			// The scene must still exist locally for this master; if it does not, nothing is sent
			// and no popup is shown.
			scenesTemp.addAll(sceneDao.findOfSceneId(MasterIdAtPresent,sceneId));

			if (scenesTemp.size() > 0) {
				mPopupWindow.showAtLocation(getActivity()
								.getWindow().getDecorView(), Gravity.CENTER, 0,
						0);
				delSceneHttp(MasterIdAtPresent,sceneId);
			}
		}else if(requestCode ==  4000 && resultCode == 1001){
			tv_titlename.setText(data.getStringExtra("floorName")+"-楼层");  //名称-楼层
			// The new floor id is saved before initData because initData rereads
			// "is_now_floor_scene" into nowFloorId; without the save, the old floor would come
			// back.
			nowFloorId = data.getStringExtra("floorId");//必须在initData前执行
			PrefUtils.setString(getActivity(), "is_now_floor_scene",nowFloorId);

			initData();
		}
	}




	/**
	 * 删除情景，上传后台
	 */
	public void delSceneHttp(final String masterId, final  String sceneId){

		To.log("sceneId:"+sceneId);
		HttpUtils utils = new HttpUtils();

		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("token",token);

		params.setContentType("application/x-www-form-urlencoded");
		try {
			params.setBodyEntity(new StringEntity("scene_id="+ To.strNumToIntNum(sceneId)
					, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.URL_delete_scene,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						To.log("result:"+result);
						JSONObject dataObj = null;
						try {
							dataObj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not JSON still has to hide the waiting popup, or it
							// would stay over the screen.
							mPopupWindow.dismiss();
							return;
						}
						String code = dataObj.optString("code");
						String msg = dataObj.optString("msg");

						if(code.equals("200")){
							// 继续删除本地数据库
							sceneDao.deleteOfSceneId(masterId, sceneId);
							shortcatSceneDao.deleteOfSceneId(userIdAtPresent, masterId, sceneId);
							To.tos(getActivity(),"情景删除成功！");
							initData();
							//悬浮窗消失
							mPopupWindow.dismiss();
						}else{
							To.tos(getActivity(),"情景删除失败！"+msg);
							mPopupWindow.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getActivity(),"情景删除获取网络失败");
						mPopupWindow.dismiss();
					}
				});
	}





	/**
	 * 广播接收者
	 */
	public class MsgReceiver extends BroadcastReceiver {
		private String masterMac;

		@Override
		public void onReceive(Context context, Intent intent) {

			String flag = intent.getStringExtra("flag");
			if(flag.equals("EditDevice-MainSceneFragment-s")){
				initData();
			}else if(flag.equals("GetData-GET_SCENE-s")){
				//数据刷新
				initData();
			}else if(flag.equals("Update-token")){
				// Refreshes only the ids and the token without reloading the list; later HTTP
				// calls pick up the new token because they read the field when called.
				MasterIdAtPresent = PrefUtils.getString(getActivity(), "is_masterid_atpresent", "");
				token = PrefUtils.getString(getActivity(), "is_user_token", "");
				masterMac = PrefUtils.getString(getActivity(), "is_mastermac_atpresent", "");
			}
		}
	}

}
