/*
 * Adapter for the scene action rows in a DragSortListView. It is backed by six parallel lists
 * (name, state, icon, id, ch, type) that must keep the same length and order. insert and remove
 * edit all six lists together, and insert also adjusts mSelectPosition so it keeps pointing at the
 * same item after a drag. getView fills each row and, for type "20711", colours the state label
 * from an "rgb" setting. flag chooses which icon is shown: 0 shows iv_jd and 1 shows iv_x. Delete
 * and edit taps are not handled here; they are broadcast on "com.example.communication.RECEIVER"
 * with a flag and the row position, for a receiver to act on.
 */
package com.example.homeiot.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动作 列表适配器
 * 
 *
 */
public class SceneResultListAdapter extends BaseAdapter {
	private List<String> nameList;
	private List<String> stateList; //状态
	private List<String> typeList; //类型
	private List<Integer>  iconList;
	private List<String> idList;
	private List<String> chList; 
	private int flag;
	private GetDeviceMessageForType getIconToStr;
	private Context mContext;
	/**
	 * -1 means no row is selected; insert shifts this index whenever a drag crosses it.
	 */
	private int mSelectPosition = -1;
	private LayoutInflater mInflater;
	/**
	 * A reference to this adapter, used by RemoveItemClickListener to call notifyDataSetChanged.
	 */
	private SceneResultListAdapter mProductListAdapter1;
	private DragSortListView mDslvProductList;
	private  ViewHolder mHolder;
	private static final String TAG = "ProductListAdapter1";
	/**
	 * One Intent is shared by every row's delete and edit taps. Its "flag" and "position" extras
	 * are overwritten on each tap before sending.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");
	private DeviceDao deviceDao;
	private List<Device> devices;
	public SceneResultListAdapter(List<String> nameList,
			List<String> stateList, List<Integer> iconList, List<String> idList, List<String> chList, List<String> typeList, Context context,
			DragSortListView dslvProductList, int flag) {
		// The lists are stored by reference, so later changes by the caller show up once
		// notifyDataSetChanged is called.
		this.nameList = nameList;
		this.stateList = stateList;
		this.iconList = iconList;
		this.idList = idList;
		this.chList = chList;
		this.typeList = typeList;
		this.flag = flag;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mProductListAdapter1 = this;
		this.mDslvProductList = dslvProductList;
		getIconToStr = new GetDeviceMessageForType();
	}

	@Override
	public int getCount() {
		// A null name list is treated as an empty list with zero rows.
		return nameList == null ? 0 : nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getmSelectPosition() {
		return mSelectPosition;
	}

	public void setmSelectPosition(int mSelectPosition) {
		this.mSelectPosition = mSelectPosition;
	}
	/**
	 * These setters swap the lists without calling notifyDataSetChanged, so the caller must call
	 * it and keep all six lists the same length.
	 */
	public void setDataName(List<String> newnameList) {
		this.nameList = newnameList;
	}
	public void setDataState(List<String> newstateList) {
		this.stateList = newstateList;
	}
	public void setDataIcon(List<Integer> newiconList) {
		this.iconList = newiconList;
	}
	public void setDataId(List<String> newstateList) {
		this.idList = newstateList;
	}
	public void setDataCh(List<String> newstateList) {
		this.chList = newstateList;
	}
	public void setDataType(List<String> newstateList) {
		this.typeList = newstateList;
	}
	public void setDataFlag(int newstateList) {
		this.flag = newstateList;
	}
	
	public void remove(int from) {
		// from is an int, so iconList.remove(from) removes by index, not by value. The lock is
		// reentrant, so insert can call this while holding the same lock.
		synchronized (this) {
			nameList.remove(from);
			stateList.remove(from);
			iconList.remove(from);
			idList.remove(from);
			chList.remove(from);
			typeList.remove(from);
		}
		notifyDataSetChanged();
	}

	/**
	 * 对list上指定位置的项从from拖拽到to
	 * 
	 * @param from
	 * @param to
	 */
	public void insert(int from, int to) {
		synchronized (this) {
			Log.i(TAG, "from=" + from + "      to =" + to);
			String name = nameList.get(from);
			String state = stateList.get(from);
			int icon = iconList.get(from);
			String id = idList.get(from);
			String ch = chList.get(from);
			String type = typeList.get(from);
			
			// Only a drag whose range covers the selection moves it. Example with selection 3:
			// dragging 1 to 5 gives 2, 5 to 1 gives 4, 3 to 0 gives 0, and 1 to 3 gives 2.
			// Dragging 0 to 1 leaves it at 3.
			if (mSelectPosition != -1) {
				if ((from >= mSelectPosition || to >= mSelectPosition)
						&& (from <= mSelectPosition || to <= mSelectPosition)) {
					if ((from < mSelectPosition) && (to > mSelectPosition)) {
						mSelectPosition--;
					} else if ((from > mSelectPosition)
							&& (to < mSelectPosition)) {
						mSelectPosition++;
					} else if ((from == mSelectPosition) && (from > to)) {
						// if the current dragged item has been moved to the top
						// of the list
						// instead of just swaping 2 line item
						mSelectPosition = to;
					} else if ((from == mSelectPosition) && (from < to)) {
						// if the current dragged item has been moved to the
						// bottom of the list
						// instead of just swaping 2 line item
						mSelectPosition = to;
					} else if (from < mSelectPosition && to == mSelectPosition) {
						// if dragged from the ABOVE position to the
						// mSelectPosition
						// mSelectPosition decrement
						mSelectPosition--;
					} else if (from > mSelectPosition && to == mSelectPosition) {
						mSelectPosition++;
					}
				}

			}

			// The values were read before removal. to is then an index into the shortened lists,
			// and notifyDataSetChanged runs once inside remove and once more below.
			remove(from);
			nameList.add(to, name);
			stateList.add(to, state);
			iconList.add(to, icon);
			idList.add(to, id);
			chList.add(to, ch);
			typeList.add(to, type);
			
			
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        // A layout is inflated only when there is no recycled view; the child views are looked up
        // again on every bind.
        if (convertView == null) {
        	view = mInflater.inflate(R.layout.listview_item_scene_result, null);
        }
        
        LinearLayout linearLayout2 =(LinearLayout) view.findViewById(R.id.linearLayout2);
        TextView tv_sence_name = (TextView) view.findViewById(R.id.tv_test);
        ImageView iv_sence = (ImageView) view.findViewById(R.id.iv_scene);
        ImageView iv_jd = (ImageView) view.findViewById(R.id.iv_jd);
        ImageView iv_x = (ImageView) view.findViewById(R.id.iv_x);
        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
        
        String name =  nameList.get(position);
        String state =  stateList.get(position);
        Integer icon = iconList.get(position);
		
        if(name != null) {
			if(name != null && !"".equals(name)) {
				tv_sence_name.setText(name);
			} else {
				tv_sence_name.setText("");
			}
			tv_state.setText(state);
			// The default background is white at alpha 0x10, in #AARRGGBB order.
			tv_state.setBackgroundColor(Color.parseColor("#10ffffff"));
			if (typeList.get(position).equals("20711")) {
				deviceDao = new DeviceDao(mContext);
				devices = new ArrayList<Device>();
				String masterId = PrefUtils.getString(mContext, "is_masterid_atpresent", "");
				// Looks up the stored device for the current master, this row's type and this
				// row's id. A new DeviceDao is created on every bind of such a row.
				devices.addAll(deviceDao.findOfDeviceId(masterId, typeList.get(position), idList.get(position)));
				if(devices.size() > 0) {
					String setting;
					// A ch value longer than two characters is parsed as the setting JSON itself.
					// Otherwise the JSON is built as "{setting:...}" around the device's stored
					// getIsOften value.
					if(chList.get(position).length() > 2) {
						setting = chList.get(position);
					} else {
						setting = "{" + "setting:" + devices.get(0).getIsOften() + "}";
					}
					JSONObject settingObj;
					try {
						settingObj = new JSONObject(setting);
						JSONArray jsonarray = (JSONArray) settingObj.opt("setting");
						JSONObject dataObj = jsonarray.getJSONObject(0);
						
						// ORing with 0xFF000000 forces full opacity; for example, rgb 0xFF0000
						// becomes 0xFFFF0000, opaque red. On a JSONException the default
						// translucent background stays.
						int bColor =  dataObj.optInt("rgb") | 0xFF000000; 
						tv_state.setBackgroundColor(bColor);
						
						tv_state.setText(state);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else if (typeList.get(position).equals("34001")) {
				chList.get(position).equals("1");
			}
			
		}
		
		
		
		// The icon number is turned into a string and mapped by geticonTostr to a drawable
		// resource.
		iv_sence.setBackgroundResource(getIconToStr.geticonTostr(""+String.valueOf(iconList.get(position))));
		// Any flag other than 0 or 1 leaves both icons as they were inflated or as the recycled
		// row left them.
		if(flag == 0) {
			iv_x.setVisibility(View.GONE);
			iv_jd.setVisibility(View.VISIBLE);
			
		} else if(flag == 1) {
			iv_jd.setVisibility(View.GONE);
			iv_x.setVisibility(View.VISIBLE);
		}
		
		
		// The listener is reattached on every bind and captures the current position, so a
		// recycled view reports the row it now shows.
		iv_x.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// 删除
				To.log("删除:"+ nameList.get(position));
				intent1.putExtra("flag", "delSceneResult");
				intent1.putExtra("position", position+"");
                mContext.sendBroadcast(intent1);
						
			}
		});

		
		// The edit tap uses the same shared Intent as delete, with flag "editSceneResult".
		linearLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				To.log("修改");
				intent1.putExtra("flag", "editSceneResult");
				intent1.putExtra("position", position+"");
                mContext.sendBroadcast(intent1);
				
			}
		});

        
		
        return view;
        

    }

	/**
	 * On click, removes the entry at its stored position from the name, state and icon lists,
	 * refreshes the list and clears the selection.
	 */
	class RemoveItemClickListener implements View.OnClickListener {
		private int position;

		public RemoveItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			nameList.remove(position);
			stateList.remove(position);
			iconList.remove(position);
			mProductListAdapter1.notifyDataSetChanged();
			mSelectPosition = -1;
		}
	}
	
	 class ViewHolder{
        TextView tv_sence_name;
        TextView tv_state;
        ImageView iv_sence;
        ImageView iv_jd;
        ImageView iv_x; //叉
    }
	

}
