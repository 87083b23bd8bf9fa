/*
 * Lists the current user's stored masters, leaving out the master currently in use, and opens
 * SceneOtherMasterTwoListActivity for the row that is tapped. onCreate sets up the scene list
 * layout, hides the record and add controls, sets the title and then calls initData. initData
 * reads the user id and the current master id from preferences, loads that user's masters through
 * MasterDao, and fills three parallel lists (names, ids, icons) that back the ListView. Results
 * from the screens it launches are only handed to super, and nothing is returned to the caller.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.example.homeiot.R;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.fragment.scene.MainSceneFragment;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class SceneOtherMastersListActivity extends Activity {
	LinearLayout ll_back ;
	
	private View popupView;
	private PopupWindow mPopupWindow;
	private MainSceneFragment.MsgReceiver msgReceiver;
	private MainSceneFragment mainScenenFragment;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	
	/**
	 * Defaults to 1 and is replaced in onCreate by the "is_version" preference; the default is
	 * used when that preference is absent.
	 */
	private int version = 1;

	private SceneDao sceneDao;
	private List<Scene> scenes;
	ListView lv_scene; // 本层级 设备ListView
	TextView tv_record;
	TextView tv_scene_add; // 本层级 添加按钮scene_add

    TextView tv_titlename;
	private List<String> groupList;
	/**
	 * Kept index-aligned with groupList, so a list row position can be turned directly into a
	 * master id in the click handler.
	 */
	private List<String> masterIdList;
	private List<Integer> iconList;
	private MasterDao masterDao;
	private List<Master> masters;
	private String MasterIdAtPresent;
	private String userId;
	ImageView iv_back;
	LinearLayout ll_scene; //本情景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.main_scene_fragment);
		
		lv_scene = (ListView) findViewById(R.id.lv_scene); // 本层级 设备ListView
		tv_scene_add = (TextView) findViewById(R.id.tv_setting); // 本层级 添加按钮scene_add

		tv_titlename = (TextView) findViewById(R.id.tv_titlename);

		tv_record = (TextView) findViewById(R.id.tv_record);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_titlename.setText("其他主机");
		// Controls of this layout that this screen does not use are hidden here rather than
		// removed.
		tv_record.setVisibility(View.GONE);
		tv_scene_add.setVisibility(View.GONE);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
		iv_back.setVisibility(View.VISIBLE);
		
		popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		// A focusable popup built from wait_dialog, full width and content height.
		mPopupWindow=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
		sceneDao =  new SceneDao(SceneOtherMastersListActivity.this);

		getIntent();
		
		//初始化数据
		initData();

	}
	
	// 设备页数据
	public  void initData () {

		To.log("MainSceneFragment刷新initData()");
		// Falls back to an empty user id when the preference is missing, and that id is passed to
		// findOfUserId as-is.
		userId = PrefUtils.getString(getApplicationContext(), "is_userid", "");
		//获取主机列表
		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");

		masterDao = new MasterDao(SceneOtherMastersListActivity.this);
		masters = new ArrayList<Master>();
		// Copied into a new ArrayList on every call, so calling initData again rebuilds the list
		// from the database.
		masters.addAll(masterDao.findOfUserId(userId));

		groupList = new ArrayList<String>();
		masterIdList = new ArrayList<String>();
		iconList = new ArrayList<Integer>();

		//将控当前主机id 移除
		if (masters.size() > 0) {
			for (int i = 0; i < masters.size(); i++) {
				if (! masters.get(i).getMasterId().equals(MasterIdAtPresent)) {
					groupList.add(masters.get(i).getMasterName());
					iconList.add(R.drawable.in_scene_select_default);
					masterIdList.add(masters.get(i).getMasterId());
				}

			}

		}
		// Every row gets the same default icon.
		MyAddDeviceListListViewAdapter adapter = new MyAddDeviceListListViewAdapter(this, groupList, iconList);
		lv_scene.setAdapter(adapter);


		//设备列表 点击事件
		lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SceneOtherMastersListActivity.this,SceneOtherMasterTwoListActivity.class);
				intent.putExtra("masterId", masterIdList.get(position));
				// Request code 1000. onActivityResult only calls super, so whatever this screen
				// returns is not forwarded.
				startActivityForResult(intent, 1000);
			}
		});


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Opens OnOrOffDialogActivity with flag "scene" and position "-1" under the same request code
	 * 1000, and its result is likewise not forwarded.
	 */
	public void llsceneOnClick(View view) {
		To.log("本情景");
		Intent intent = new Intent();
		
		intent.putExtra("flag", "scene");
		intent.putExtra("position", "-1");
		intent.setClass(this, OnOrOffDialogActivity.class);
		startActivityForResult(intent, 1000);



	}
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

}
