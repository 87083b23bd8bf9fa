/*
 * Offers a fixed list of ringtone play durations and returns the picked label and its seconds
 * value as result 1001. onCreate fills the label and seconds lists as parallel lists, and the
 * adapter draws one row per label. Tapping a row finishes the screen with that row's entry from
 * both lists.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class SceneResultMasterVoiceTimeListActivity extends Activity {
	private String conItemName;
	private String conItemState;
	private ListView listView;
	private List<String> groupList;
	private List<String> timeList;
	private AreaListAdapter areaListAdapter;
	private int positon;
	private String flag,scenePositon;
	TextView tv_titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Translucent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_scene_add_con);

		tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		listView = (ListView) findViewById(R.id.lv_scene_add);

		Intent intent = getIntent();
		tv_titlename.setText("播放时长");

		// groupList holds the shown labels and timeList the matching seconds, so index i in one
		// must correspond to index i in the other; for example row 6, two minutes, returns 120.
		groupList = new ArrayList<String>();
		timeList = new ArrayList<String>();

		groupList.add("播放一次");
		groupList.add("5秒");
		groupList.add("10秒");
		groupList.add("15秒");
		groupList.add("30秒");
		groupList.add("60秒");
		groupList.add("2分钟");
		groupList.add("5分钟");
		groupList.add("10分钟");
		groupList.add("15分钟");
		groupList.add("30分钟");
		groupList.add("60分钟");
		groupList.add("一直播放");

		// 0 pairs with the play-once label and 999999 with the play-continuously label, the first
		// and last rows above.
		timeList.add("0");
		timeList.add("5");
		timeList.add("10");
		timeList.add("15");
		timeList.add("30");
		timeList.add("60");
		timeList.add("120");
		timeList.add("300");
		timeList.add("600");
		timeList.add("900");
		timeList.add("1800");
		timeList.add("3600");
		timeList.add("999999");

		areaListAdapter = new AreaListAdapter();
		listView.setAdapter(areaListAdapter);
	}

	public void settingOnClick(View view){
		To.tos(getApplicationContext(), "未开发！");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass-through branch: extras returned from a request-1000 child are copied into this
		// screen's own result.
		if (requestCode == 1000 && resultCode == 1001) {// 其他控制回来
			Intent intent = new Intent();
			intent.putExtra("masterId", data.getStringExtra("masterId"));
			intent.putExtra("deviceId", data.getStringExtra("deviceId"));
			intent.putExtra("type", data.getStringExtra("type"));// 协议号
			intent.putExtra("ch", data.getStringExtra("ch"));
			intent.putExtra("json", data.getStringExtra("json"));
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("icon", data.getStringExtra("icon"));
			intent.putExtra("state", data.getStringExtra("state"));
			setResult(1001, intent);
			finish();
		}

	}

	public void back(View view) {
		finish();
	}

	/**
	 * 显示listView
	 */
	class AreaListAdapter extends BaseAdapter {

		/**
		 * Row count comes from groupList only, while the click handler reads timeList at the same
		 * index, so timeList must be at least as long.
		 */
		@Override
		public int getCount() {
			return groupList.size();
		}

		/**
		 * Nothing in this screen reads item objects or ids, so both return fixed values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, otherwise inflates a new row layout.
			View view;
			if (convertView == null) {
				view = View.inflate(SceneResultMasterVoiceTimeListActivity.this, R.layout.wifilist_item,
						null);
			} else {
				view = convertView;
			}
			TextView tv_wifi_name = (TextView) view
					.findViewById(R.id.tv_wifi_name);
			CheckBox box = (CheckBox) view
					.findViewById(R.id.checkBox1);
			ImageView ivIn = (ImageView) view.findViewById(R.id.iv_in);
			tv_wifi_name.setText(groupList.get(position));
			LinearLayout rl_item=(LinearLayout)view.findViewById(R.id.rl_item);
			// A new listener is attached on every bind and captures the current position, so a
			// recycled row reports the entry it now shows, not the one it was created for.
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("name", groupList.get(position));
					intent.putExtra("time", timeList.get(position));
					// Result 1001 carries the label under name and the seconds string under time,
					// and the screen closes at once.
					setResult(1001,intent);
					finish();
				}
			});
			return view;
		}
	}
}
