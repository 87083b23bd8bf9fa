/*
 * Shows the control conditions chosen for a scene as list rows, each built from the same index of
 * three parallel lists: name, state text and an icon number. The icon number is turned into a
 * drawable by GetDeviceMessageForType. The flag picks which of two row icons is shown. Tapping the
 * iv_x icon hands the row position back to the owning SceneActivity to remove that condition. The
 * setters only swap list references or the flag and do not notify the list, so rows redraw only
 * when the caller refreshes the adapter.
 */
package com.example.homeiot.fragment.scene;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.scene.SceneActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;

import java.util.List;

public class MySceneListViewConAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<String> nameList;
	private List<String> stateList;
	private List<Integer> iconList;
	
	private GetDeviceMessageForType getIconToStr;
	/**
	 * Selects the row icons: 0 shows iv_jd, 1 shows iv_x, and any other value leaves both as the
	 * inflated or recycled view had them.
	 */
	int flag;
	private SceneActivity sceneActivity; //场景
	
	public MySceneListViewConAdapter(Context mContext, List<String> nameList,List<String> stateList,List<Integer> iconList,int flag) {
		super();
		this.mContext = mContext;
		// The Context is cast to SceneActivity, so building this adapter from any other Context
		// throws ClassCastException.
		sceneActivity = (SceneActivity) mContext;
		this.nameList = nameList;
		this.stateList = stateList;
		this.iconList = iconList;
		this.flag=flag;
		getIconToStr = new GetDeviceMessageForType();
	}

	public void setData(List<String> newgroupList){
		nameList=newgroupList;
	}
	
	public void setDataFlag(int newFlag){
		flag=newFlag;
	}
	public void setDataState(List<String> newstateList){
		stateList=newstateList;
	}
	public void setDataIcon(List<Integer> newstateList){
		iconList=newstateList;
	}
	@Override
	public int getCount() {
		// The count comes from nameList alone, so stateList and iconList need at least as many
		// entries at matching indexes or getView throws IndexOutOfBoundsException.
		return nameList.size();
	}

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
		View view;
		if(convertView == null){
			view =View.inflate(mContext, R.layout.listview_item_scene_con, null);
		}else{
			view =convertView;
		}

		final TextView tv_sence_name = (TextView) view.findViewById(R.id.tv_test);
		tv_sence_name.setText(nameList.get(position));
		
		ImageView iv_sence = (ImageView) view.findViewById(R.id.iv_scene);
		final ImageView iv_jd = (ImageView) view.findViewById(R.id.iv_jd);
		final ImageView iv_x = (ImageView) view.findViewById(R.id.iv_x);
		
		TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
		tv_state.setText(stateList.get(position));

		// The Integer icon is turned into its decimal string, for example 5 becomes "5", which
		// geticonTostr maps to a drawable resource id.
		iv_sence.setBackgroundResource(getIconToStr.geticonTostr(""+String.valueOf(iconList.get(position))));

		// Each branch sets both icons because a recycled row keeps the visibility from its
		// previous binding.
		if(flag == 0){
			iv_x.setVisibility(View.INVISIBLE);
			iv_jd.setVisibility(View.VISIBLE);
		}else if(flag == 1){
			iv_jd.setVisibility(View.INVISIBLE);
			iv_x.setVisibility(View.VISIBLE);
		}
				
		iv_sence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		iv_x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final position captured here is rebound with a fresh listener every time
				// getView reuses the view.
				sceneActivity.delChioseCon(position);//删除已选择的控制条件
			}
		});
		return view;
	}

}
