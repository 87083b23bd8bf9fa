/*
 * Lists the rooms that belong to the current master ID, read from preferences, and returns the
 * tapped room's name and ID to the caller. initData fills three parallel lists of room names, room
 * IDs and floor names, so one index describes one row. The adapter shows the name and floor at
 * that index, and the click listener returns the name and ID at the same index. Rooms are grouped
 * floor by floor first, and any room not yet listed is then appended with a blank floor. The
 * result comes back with code 1001; the flag extra is only logged.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域（房间）界面：列出当前主机所有楼层下的房间，按楼层、房间顺序排列。
 * 点击房间后以结果码1001返回 areaName（房间名）、areaId（房间ID）。
 * 调用者可带 flag（设备类型），这里只记录，不影响列表。
 */
public class AreaListActivity extends Activity {

	private ListView lv_area_room;
	private TextView tv_area_empty;

	/**
	 * Read once in onCreate and empty when the preference is unset; all three DAO queries in
	 * initData use this value.
	 */
	private String MasterIdAtPresent;// 当前主机ID
	private String flag;// 设备类型

	// 三个列表按下标一一对应
	private List<String> areaList, areaIdList, floorNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_room_list);

		lv_area_room = (ListView) findViewById(R.id.lv_area_room);
		tv_area_empty = (TextView) findViewById(R.id.tv_area_empty);
		// With no rooms at all, the list shows tv_area_empty in its place.
		lv_area_room.setEmptyView(tv_area_empty);

		MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
		flag = getIntent().getStringExtra("flag");
		To.log("AreaListActivity flag:" + flag);

		// Must run after MasterIdAtPresent is read, since the queries depend on it.
		initData();

		lv_area_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("areaName", areaList.get(position));
				intent.putExtra("areaId", areaIdList.get(position));
				setResult(1001, intent);
				finish();
			}
		});
	}

	/**
	 * 先按楼层顺序取每层的房间，再补上不属于任何楼层的房间
	 */
	private void initData() {
		areaList = new ArrayList<String>();
		areaIdList = new ArrayList<String>();
		floorNameList = new ArrayList<String>();

		FloorDao floorDao = new FloorDao(this);
		RoomDao roomDao = new RoomDao(this);
		List<Floor> floors = floorDao.findOfMasterId(MasterIdAtPresent);
		for (int i = 0; i < floors.size(); i++) {
			Floor floor = floors.get(i);
			List<Room> rooms = roomDao.findOfMasterIdAndFloorId(MasterIdAtPresent, floor.getFloorId());
			for (int j = 0; j < rooms.size(); j++) {
				addRoom(rooms.get(j), floor.getFloorName());
			}
		}
		List<Room> allRooms = roomDao.findOfMasterId(MasterIdAtPresent);
		for (int i = 0; i < allRooms.size(); i++) {
			// Skips rooms already added under a floor, so each room ID appears only once. For
			// example, with rooms A and B on floor 1 and room C on no floor, the list becomes A,
			// B, C, and only C has an empty floor label. contains is a linear search over the IDs
			// added so far.
			if (!areaIdList.contains(allRooms.get(i).getRoomId())) {
				addRoom(allRooms.get(i), "");
			}
		}

		lv_area_room.setAdapter(new AreaListAdapter());
	}

	/**
	 * Appends to all three lists together, which keeps their indexes aligned; a null floor name is
	 * stored as empty text.
	 */
	private void addRoom(Room room, String floorName) {
		areaList.add(room.getRoomName());
		areaIdList.add(room.getRoomId());
		floorNameList.add(floorName == null ? "" : floorName);
	}

	/**
	 * 点击返回，不带结果
	 */
	public void back(View view) {
		finish();
	}

	class AreaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Uses the platform two-line row, where text1 holds the room name and text2 its
				// floor.
				view = View.inflate(AreaListActivity.this, android.R.layout.simple_list_item_2, null);
			}
			TextView tv_room = (TextView) view.findViewById(android.R.id.text1);
			TextView tv_floor = (TextView) view.findViewById(android.R.id.text2);
			tv_room.setText(areaList.get(position));
			tv_floor.setText(floorNameList.get(position));
			return view;
		}
	}
}
