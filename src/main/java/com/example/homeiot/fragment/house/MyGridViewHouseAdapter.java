/*
 * Feeds a house device grid from four parallel lists indexed by position: names, device type
 * codes, icon resource ids and state strings, with the name list setting the count. getView reuses
 * recycled cells, sizes each to a third of the screen width, loads the icon with Picasso and
 * resets leftovers from earlier use. It then decodes the state according to the type into status
 * text, text colour and a gray icon filter. A final check overrides every type when the state is
 * "-1" or "-2", marking the device offline.
 */
package com.example.homeiot.fragment.house;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.SystemUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGridViewHouseAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The type, icon and state lists must hold at least as many entries as the name list, because
	 * getView reads each of them at the same position.
	 */
	private List<String> itemGridNameList,itemGridTypeList,itemGridStateList;
	private List<Integer> itemGridIconList;
	private int tagx;
	private GetDeviceMessageForType getIconToStr;

	public MyGridViewHouseAdapter(Context mContext, List<String> itemGridList,List<String> itemGridTypeList,
			List<Integer> itemGridIconList,List<String> itemGridStateList,int tagx) {
		super();
		this.mContext = mContext;
		this.itemGridNameList = itemGridList;
		this.itemGridTypeList = itemGridTypeList;
		this.itemGridIconList = itemGridIconList;
		this.itemGridStateList = itemGridStateList;
		this.tagx = tagx;
		this.getIconToStr = new GetDeviceMessageForType();
		
	}

	@Override
	public int getCount() {
		return this.itemGridNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemGridNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a cell reused from another position, and it is filled in again
		// rather than inflated.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.gridview_item_house,
					null);
		}
		LinearLayout lyBackground = (LinearLayout) convertView
				.findViewById(R.id.linearLayout1);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_gridview);
		TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);

		tvName.setText(this.itemGridNameList.get(position));

		ImageView imGridView = (ImageView) convertView
				.findViewById(R.id.iv_icon);
		
		// 计算gridView Item的高宽
		int[] wg = SystemUtils.getScreenDispaly(mContext);
		// wg[0] is used as the screen width. At 1080 px each cell is (1080 - 20) / 3 = 353 px wide
		// by integer division, and 363 px high.
		ViewGroup.LayoutParams lp = lyBackground.getLayoutParams();
		//设置宽
		lp.width = (wg[0] - 20) / 3;
		//设置高
		lp.height = (wg[0] - 20) / 3 + 10;

		lyBackground.setLayoutParams(lp);
		// 通过picasso来加载具体的数据
		Picasso.with(mContext).load(this.itemGridIconList.get(position))
				.into(imGridView);

		
		//对type，state数据进行处理
		String type = this.itemGridTypeList.get(position);
		String state = this.itemGridStateList.get(position);
		// Clears text, text colour and icon filter left over from a recycled view before the type
		// branches set them.
		tvState.setText("");
		imGridView.clearColorFilter();
		// The first time a view is seen, its layout text colours are stored in its tag, so later
		// uses can restore them after a branch has painted the text red.
		if (tvState.getTag() == null) {
			tvState.setTag(tvState.getTextColors());
		}
		tvState.setTextColor((ColorStateList) tvState.getTag());
		
		//对不同的type的设备的图标色彩进行处理
		if (type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")||type.equals("20811")||type.equals("20821")||type.equals("20831")|| type.equals("21211")){
			if (state.equals("0")) {
				imGridView.setColorFilter(Color.GRAY);

			} 
		}else if(type.equals("25111")){
			// Here the meaning is reversed: "1" grays the icon, and any other state turns the
			// still empty status text red.
			if (state.equals("1")) {
				imGridView.setColorFilter(Color.GRAY);

			} else {
				tvState.setTextColor(Color.RED);
			}
			
		}else if(type.equals("25211")){//state为时间戳
			
			// A positive timestamp is shown as HH:mm when its month and day match today, and as
			// MM/dd otherwise, followed by 有人. Only month and day are compared, so the same date
			// in another year also shows the time.
			if (To.strNumToLongNum(state)>0) {
				
				if(getTime.getNowTime("MM/dd").equals(getTime.timestampToDatatime(To.strNumToLongNum(state), "MM/dd"))){
					tvState.setText(getTime.timestampToDatatime(To.strNumToLongNum(state),  "HH:mm") + " " + "有人");
				}else{
					tvState.setText(getTime.timestampToDatatime(To.strNumToLongNum(state),  "MM/dd") + " " + "有人");
				}

			} 
		}else if(type.equals("25311")||type.equals("25511")){
			if (!state.equals("0")) {
				tvState.setTextColor(Color.RED);
				tvState.setText("报警");
			} 
		}else if(type.equals("25411")||type.equals("25611")){
			if (!state.equals("0")) {
				tvState.setTextColor(Color.RED);
				tvState.setText("报警");
			} 
		}else if(type.equals("25711")){
			
			// 计算处理温度，湿度数值的显示 
			
			int ch1=0,ch2=0;
			// The state looks like "2356_4512": hundredths on each side of "_", shown as "23.6°
			// 45.1%". With no "_", several, or a side that is not a number, both values stay 0.
			try {
				for(int i=0;i<state.length();i++){
					if(state.substring(i,i+1).equals("_")){
						ch1=Integer.parseInt(state.substring(0,i));
						ch2=Integer.parseInt(state.substring(i+1));
					}
				}
			} catch (NumberFormatException e) {
				ch1=0;
				ch2=0;
			}
			double dch1 = Math.round(ch1) / 100.0;
			double dch2 = Math.round(ch2) / 100.0;
			// String.format uses the default locale, so some locales print a comma as the decimal
			// separator.
			String sch1=String.format("%.1f", dch1);
			String sch2=String.format("%.1f", dch2);
			
			tvState.setText(sch1 + "° " + sch2 + "%");
			
		}else if(type.equals("25811")){

			 	tvState.setText(state);

		}else if(type.equals("25911")){
			
			// Only state "-3" means alarm for this type; any other value leaves the status text
			// empty.
			if (state.equals("-3")) {
				tvState.setTextColor(Color.RED);
				tvState.setText("报警");
			} else {
				tvState.setText("");
			}
		}else if(type.equals("20211")||type.equals("20221")||type.equals("20311")||type.equals("20321")||type.equals("20411")||type.equals("20611")||type.equals("26211")){//百分比状态
			// The state is shown as a whole percent: "80" gives "80%", and "3" gives "3%" with the
			// icon grayed because it is below 5.
			tvState.setText(To.strNumToIntNum(state) + "%");
			
			if (To.strNumToIntNum(state)<5) {//<5时图标置灰
				imGridView.setColorFilter(Color.GRAY);
			} else {
			 To.strNumToIntNum(state);
			}
		}else if(type.equals("21111")||type.equals("21121")||type.equals("21131")||type.equals("21141")||type.equals("34101")||type.equals("34111")){//不显示状态
				
		}else if(type.equals("21311")){//显示local_temperature
			try {
				// The state holds a JSON object whose status field is itself JSON array text of
				// code and value pairs. A local_temperature value of 2150 hundredths becomes
				// "21.5°C". A missing status gives empty text, which fails to parse and leaves the
				// label blank.
				JSONObject jsonObject = new JSONObject(state);
				JSONArray jsonArray = null;
				jsonArray = new JSONArray(jsonObject.optString("status"));
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; i++) {
					JSONObject commandsAction = jsonArray
							.getJSONObject(i);
						if (commandsAction.optString("code").equals("local_temperature")) {
							double tempD = Math.round(commandsAction.optInt("value")) / 100.0;
							state=String.format("%.1f", tempD);
							tvState.setText(state + "°C");
							
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type.equals("20911")){//显示onoff
			try {
				JSONObject jsonObject = new JSONObject(state);
				JSONArray jsonArray = null;
				jsonArray = new JSONArray(jsonObject.optString("status"));
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; i++) {
					JSONObject commandsAction = jsonArray
							.getJSONObject(i);
					if (commandsAction.optString("code").equals("onoff")) {
						tvState.setText(commandsAction.optString("value").equals("1") ? "已开" : "已关");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{//其他设备
			// Fallback for unlisted types: "0" grays the icon, "1" shows nothing, and any other
			// state is shown as raw text.
			if (state.equals("0")) {
				imGridView.setColorFilter(Color.GRAY);
			} else if(state.equals("1")){
				
			}else{
				tvState.setText(state);
			}
			
		}
		
		
		// Runs after every type branch and overrides it. For example, an unlisted type with state
		// "-2" first gets "-2" as text from the fallback branch, then ends up here as 离线 in light
		// gray with a gray icon.
		if (state.equals("-1") || state.equals("-2")) {
			tvState.setTextColor(Color.rgb(200, 200, 200));
			tvState.setText("离线");
			imGridView.setColorFilter(Color.GRAY);
		} 
		return convertView;
	}

}
