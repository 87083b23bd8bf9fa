/*
 * Lists the scenes stored for the current master device and lets the user pick a scene and an
 * action, then returns the scene id and the action label to the caller. initData loads scenes from
 * SceneDao by the master id kept in preferences and fills the list. Tapping a row opens a choice
 * dialog with request code 1000. It passes "-1" as position when the row's devId matches the devId
 * this screen was started with, and the row index otherwise. onActivityResult turns the returned
 * position back into a scene id and finishes with result 1001.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.example.homeiot.R;
import com.example.homeiot.fragment.scene.MainSceneFragment;
import com.example.homeiot.fragment.scene.MySceneListViewAdapter;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景
 */
public class SceneOnOffListActivity extends Activity {
	private String userId;
	private SceneDao sceneDao;
	private ShortcatSceneDao shortcatSceneDao;
	private String MasterIdAtPresent;
	private List<Scene> scenes;
	private List<ShortcatScene> shortcatScenes;
	private MainSceneFragment mainScenenFragment;
	private String masterSceneAlarm;
	private int version=1;
	private MainSceneFragment.MsgReceiver msgReceiver;
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	
	private String devId;
	private String devId1;
	private View popupView;
	private PopupWindow mPopupWindow;
	
	ListView lv_scene;
	LinearLayout ll_scene;
	TextView tv_scene_add,tv_record;
	LinearLayout ll_back;
	TextView tv_titlename;
	
	ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.main_scene_fragment);
		lv_scene = (ListView) findViewById(R.id.lv_scene);
		tv_scene_add = (TextView) findViewById(R.id.tv_setting);
		tv_titlename=(TextView) findViewById(R.id.tv_titlename);
		tv_record=(TextView) findViewById(R.id.tv_record);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		
		tv_titlename.setText("情景执行、启用、禁用");
		tv_record.setVisibility(View.GONE);
		tv_scene_add.setVisibility(View.GONE);
		
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_scene=(LinearLayout) findViewById(R.id.ll_scene);
		
		iv_back.setVisibility(View.VISIBLE);
		ll_back.setVisibility(View.VISIBLE);
		ll_scene.setVisibility(View.VISIBLE);
		
		
		popupView = this.getLayoutInflater().inflate(R.layout.wait_dialog,
				null);
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        masterSceneAlarm=PrefUtils.getString(getApplicationContext(), "is_master_scene_alarm", "0");

		sceneDao = new SceneDao(SceneOnOffListActivity.this);
		shortcatSceneDao=new ShortcatSceneDao(SceneOnOffListActivity.this);
		shortcatScenes=new ArrayList<ShortcatScene>();
		// devId marks the scene this list was opened from; if the caller omitted it, it is null
		// and no row's equals check matches it.
		devId= getIntent().getStringExtra("devId");
		initData();
	}

	 
	   public void initData(){
		   To.log("MainSceneFragment刷新initData()");
			userId = PrefUtils.getString(getApplicationContext(),
					"is_userid", "");
			MasterIdAtPresent = PrefUtils.getString(this,
					"is_masterid_atpresent", "");
			// Each call builds a fresh list and adapter, so calling initData again replaces what
			// is shown.
			scenes = new ArrayList<Scene>();
			scenes.addAll(sceneDao
					.find(MasterIdAtPresent));
			// 更新情景数据
			
			MySceneListViewAdapter adapter = new MySceneListViewAdapter(SceneOnOffListActivity.this, scenes, mainScenenFragment,"addShortcatScene");
			lv_scene.setAdapter(adapter);
           
			//设置item监听事件 
			lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the row index and lines up with scenes because the adapter was built
					// from this same list.
					devId1=scenes.get(arg2).getDevId();
					// A row for the scene this screen came from goes to OnOrOffDialogActivity with
					// position "-1". Any other row goes to the three-choice dialog with its index;
					// for example, the third row sends "2".
					if(devId1.equals(devId)){
						To.log("本情景");
						Intent intent=new Intent();
						intent.putExtra("flag", "scene");
						intent.putExtra("position", "-1");
						intent.setClass(SceneOnOffListActivity.this, OnOrOffDialogActivity.class);
		        		startActivityForResult(intent,1000);
					}else{
						To.log("其他情景");
						Intent intent=new Intent();
						intent.putExtra("flag", "scene");
						intent.putExtra("position", arg2+"");
						To.log("position:"+arg2);
						intent.setClass(SceneOnOffListActivity.this, OnOrOfftunDialogActivity.class);
		        		startActivityForResult(intent,1000);
					}

				}
			});

	   }
	   
	   /**
		 * 点击后跳转回调事件
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode==1000&&resultCode==1001){
				// The position sent to the dialog must come back and parse as an int. "-1" becomes
				// sceneId "-1" for the originating scene, while 2, for example, becomes
				// scenes.get(2).getSceneId(). scenes must not change between the click and the
				// result, or the index may point at another scene.
				int positon=Integer.parseInt(data.getStringExtra("position"));
				String sceneId;
				if(positon==-1){
					sceneId=positon+"";
				}else{
					sceneId=scenes.get(positon).getSceneId();
				}
				Intent intent=new Intent();
				// Only the chosen label and the scene id are passed on; other extras from the
				// dialog, such as order, are dropped.
				intent.putExtra("state", data.getStringExtra("state"));
				intent.putExtra("sceneId", sceneId);
				setResult(1001, intent);
				finish();
			}
		}

	/**
	 * Takes the same path as tapping the row that matches devId: OnOrOffDialogActivity with
	 * position "-1", which onActivityResult maps to sceneId "-1".
	 */
	public void llsceneOnClick(View v) {
	To.log("本情景");
	Intent intent=new Intent();
	intent.putExtra("flag", "scene");
	intent.putExtra("position", "-1");
	intent.setClass(SceneOnOffListActivity.this, OnOrOffDialogActivity.class);
	startActivityForResult(intent,1000);
	}
	
	/**
	 * 返回主页面
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
