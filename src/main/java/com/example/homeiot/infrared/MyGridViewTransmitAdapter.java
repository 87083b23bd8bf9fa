/*
 * Binds a grid of devices from four lists that share an index: names, type codes, icon resource
 * ids and states. getCount uses the size of the name list, so the other lists must be at least as
 * long. getView reuses recycled views, sets the name and icon, and shows the delete badge only in
 * mode 1. It then chooses the state text and colour by comparing the type code with fixed strings.
 */
package com.example.homeiot.infrared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.To;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyGridViewTransmitAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The constructor stores references to the caller's lists, so later changes to them appear
     * after the adapter is notified.
     */
    private List<String> itemGridNameList, itemGridTypeList, itemGridStateList;
	private List<Integer> itemGridIconList;
	private GetDeviceMessageForType getIconToStr;
    /**
     * Value 1 shows the delete badge on every cell; any other value hides it.
     */
    private  int tagx;

	public MyGridViewTransmitAdapter(Context context,
			List<String> itemGridList, List<String> itemGridTypeList2,
			List<Integer> itemGridIconList2,
			List<String> itemGridStateList2, int tag) {
		super();
		this.mContext = context;
		this.itemGridNameList = itemGridList;
		this.itemGridTypeList = itemGridTypeList2;
		this.itemGridIconList = itemGridIconList2;
		this.itemGridStateList = itemGridStateList2;
		this.tagx=tag;
		getIconToStr = new GetDeviceMessageForType();

	}

	@Override
	public int getCount() {
		return itemGridNameList.size();
	}

	@Override
	public Object getItem(int position) {

		return itemGridNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView  = View.inflate(mContext, R.layout.gridview_item_house, null);
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.tv_gridview);
		TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
		// The first time a view is built, its original text colours are saved in the tag. They are
		// restored on each bind, so red text from an alarm row does not stay on a recycled view
		// that shows a normal device.
		if (tvState.getTag() == null) {
			tvState.setTag(tvState.getTextColors());
		}
		tvState.setTextColor((ColorStateList) tvState.getTag());

		tvName.setTextColor(mContext.getResources().getColor(R.color.dark));
		tvName.setText(itemGridNameList.get(position));
		ImageView imGridView = (ImageView)convertView.findViewById(R.id.iv_icon);
		// Each icon is an integer drawable resource id, loaded through Picasso's resource-id
		// overload.
		Picasso.with(mContext)
				.load(itemGridIconList.get(position))
				.into(imGridView);
		ImageView iv_x_del=(ImageView)convertView.findViewById(R.id.iv_x_del);
		To.log("有设备************");
		if(tagx==1){
			iv_x_del.setVisibility(View.VISIBLE);
		}else{
			iv_x_del.setVisibility(View.GONE);
		}

		String type=itemGridTypeList.get(position);
		String state=itemGridStateList.get(position);
		To.log("state:"+state);
		//设置文字
		//红外插座20111   20121
		if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")){//插座
			// Only "0" shows the closed text; any other state, including "", shows the open text.
			if(state.equals("0")){
				tvState.setText("已关");
			}
			else{
				tvState.setText("已开");
			}
		}
		else if(type.equals("25111")){
			// In this branch "1" shows the plain text and any other state is shown in red.
			if(state.equals("1")){
				tvState.setText("关");
			}else{
				tvState.setTextColor(Color.RED);
				tvState.setText("开");
			}
		}else if(type.equals("25211")){
			if(state.equals("0")){
				tvState.setText("无人");
			}else{
				tvState.setTextColor(Color.RED);
				tvState.setText("有人");
			}

		}else if(type.equals("25311")||type.equals("25411")||type.equals("25511")||type.equals("25611")){
			if(state.equals("0")){
				tvState.setText("正常");
			}else{
				tvState.setTextColor(Color.RED);
				tvState.setText("已报警");
			}

		}else if(type.equals("25711")){//温度 湿度     state==3500-2500，非在线为0
			// Splits the state at the first "-" found after index 0. For example, "2350-6500"
			// gives 2350 and 6500, divided by 100 into 23.5 and 65.0, shown as "23.5° 65.0%". A
			// state without "-" shows 0.0 for both, and non-numeric parts throw
			// NumberFormatException.
			int ch1=0,ch2=0;
			if(!state.equals("0")) {
				for (int i = 1; i < state.length(); i++) {
					if((state.substring(i, i+1)).equals("-")){
						ch1=Integer.parseInt((state.substring(0,i)));
						ch2=Integer.parseInt((state.substring(i+1)));

					}
				}
				To.log("ch1:"+ch1+" ch2:"+ch2);
				double dch1= (Math.round(ch1))/100.0;
				double dch2= (Math.round(ch2))/100.0;
				To.log("dch1:"+dch1+" dch2:"+dch2);
				String sch1=String.format("%.1f", dch1);
				String sch2=String.format("%.1f", dch2);
				tvState.setText(sch1+"° "+sch2+"%");
			}else{
				tvState.setText("");
			}

		}else if(type.equals("25811")){//PM2.5
			tvState.setText(state);

		}else if(type.equals("25911")){
			// This type always shows red alarm text, whatever its state.
			tvState.setTextColor(Color.RED);
			tvState.setText("报警");

		}else{
			// Unknown types clear the text, so a recycled view does not keep the previous row's
			// state.
			tvState.setText("");
		}
		return convertView;
	}

}
