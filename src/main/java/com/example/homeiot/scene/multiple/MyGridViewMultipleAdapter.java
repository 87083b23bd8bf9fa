/*
 * Backs a device grid from five parallel lists that are all read at the same position: name, type
 * code, icon resource, reported state and a delete-mark flag. getView reuses a recycled row when
 * one is given and fills in the name, the icon and the corner mark. It then picks the status text,
 * the text colour and a gray icon filter from the type code and the state string. Because rows are
 * recycled, every styling choice is first reset to a default taken from the row itself. An offline
 * state overrides whatever the type branches chose.
 */
package com.example.homeiot.scene.multiple;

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
import com.example.homeiot.utils.getTime;
import com.squareup.picasso.Picasso;

import java.util.List;

/** gridView适配器
 * @ClassName: MyGridViewMultipleAdapter 
 */
public class MyGridViewMultipleAdapter extends BaseAdapter{
	private Context mContext;
	//gridView图标对应文字
	private List<String> itemGridNameList;
	//gridView图标对应类型
	private List<String> itemGridTypeList;
	//gridView图标
	private List<Integer> itemGridIconList;
	//gridView图标状态
	private List<String> itemGridStateList;
	//gridView图标叉
	private List<String> itemGridTagxList;
	//得到设备上报数据转换为文字
	private GetDeviceMessageForType getIconToStr;
	
	/**   
	 *    
	 * 构造函数    
	 * @param mContext   
	 * @param itemGridNameList   gridView图标对应文字
	 * @param itemGridTypeList   gridView图标对应类型
	 * @param itemGridIconList   gridView图标
	 * @param itemGridStateList    gridView图标状态
	 * @param itemGridTagxList    gridView图标叉
	 */  
	public MyGridViewMultipleAdapter(Context mContext, List<String> itemGridNameList,List<String> itemGridTypeList, List<Integer> itemGridIconList,List<String> itemGridStateList,List<String> itemGridTagxList) {
		
		super();
		this.mContext = mContext;
		this.itemGridNameList = itemGridNameList;
		this.itemGridTypeList = itemGridTypeList;
		this.itemGridIconList = itemGridIconList;
		this.itemGridStateList = itemGridStateList;
		this.itemGridTagxList = itemGridTagxList;
		getIconToStr = new GetDeviceMessageForType();
	}

	@Override
	public int getCount() {
		
		// The name list alone sets the row count, so the other four lists must be at least as long
		// or getView will go out of bounds.
		return itemGridNameList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return itemGridNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Rows have no stable key, so the position is the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// A recycled row keeps the previous device's text, colours and filter, which is why the
		// reset steps below are needed.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.gridview_item_multiple_devices, null);
		}
		else {
			view = convertView;
		}
		TextView tvName = (TextView) view.findViewById(R.id.tv_gridview);
	    TextView tvState = (TextView) view.findViewById(R.id.tv_state);
		tvName.setText(itemGridNameList.get(position));
		
		ImageView imGridView = (ImageView) view.findViewById(R.id.iv_icon);
		// Picasso loads the drawable resource id from the icon list into the row's image view.
		Picasso.with(mContext).load(itemGridIconList.get(position)).into(imGridView);
		final ImageView iv_x_del = (ImageView) view.findViewById(R.id.iv_x_del);
		
		//如果规则有设备属于预删除设备则右上角显示x 
		if(itemGridTagxList.get(position).equals("1")){
			iv_x_del.setVisibility(View.VISIBLE);
		}else{
			
			iv_x_del.setVisibility(View.GONE);
		}	
		//设备Control上报状态
		final String type = itemGridTypeList.get(position);
		final String state = itemGridStateList.get(position);
		// Clear the text, the colour and the icon filter before the per-type branches run, since
		// any branch may leave them untouched.
		tvState.setText("");
		// The tag stores the label's default ColorStateList the first time this row view is bound,
		// before red or gray is ever applied, so restoring it undoes colour left over from an
		// earlier device.
		if (tvState.getTag() == null) {
			tvState.setTag(tvState.getTextColors());
		}
		tvState.setTextColor((ColorStateList) tvState.getTag());
		imGridView.clearColorFilter();
		if(type.equals("20111")
				|| type.equals("20121")
				|| type.equals("20131")
				|| type.equals("20141")
				|| type.equals("20811")
				|| type.equals("20821")
				|| type.equals("20831")
				|| type.equals("21211")){
			
			// For this group, only "0" grays the icon; any other state keeps the normal icon and
			// shows no text.
			if(state.equals("0")){
				
				imGridView.setColorFilter(Color.GRAY);
			}
		}else if(type.equals("25111")){
			
			// The rule is inverted here: "1" grays the icon, and any other state turns the label
			// red.
			if(state.equals("1")){
				
				imGridView.setColorFilter(Color.GRAY);
			}else{
				
				tvState.setTextColor(Color.RED);
			}
		}else if(type.equals("25211")){
			
			// The state is a timestamp. Zero or negative values leave the label blank. Both dates
			// are formatted as MM/dd, so a match means the same month and day, with the year
			// ignored, and then only HH:mm is shown.
			if(To.strNumToLongNum(state) > 0){
				
				String nowTime = 	getTime.getNowTime("MM/dd");
	            String lockTime = getTime.timestampToDatatime(To.strNumToLongNum(state), "MM/dd");
	            if(nowTime.equals(lockTime)){
	            	
	            	String lockTime2 = getTime.timestampToDatatime(To.strNumToLongNum(state), "HH:mm");
	            	tvState.setText(lockTime2+" "+"有人");
	            }else{
	            	
	            	String lockTime2 = getTime.timestampToDatatime(To.strNumToLongNum(state), "MM/dd");
	            	tvState.setText(lockTime2+" "+"有人");
	            }
			}
		}else if(type.equals("25311") 
				|| type.equals("25511")
				|| type.equals("25411")
				|| type.equals("25611")){
			
			if(state.equals("0")){
				
				imGridView.setColorFilter(Color.GRAY);
			}else{
				
				tvState.setTextColor(Color.RED);
			}
		}else if(type.equals("25711")){
			
			// 状态格式: 温度_湿度
			int ch1 = 0;
			int ch2 = 0;
			try {
				for (int i = 0; i < state.length(); i++) {
					if(state.substring(i, i+1).equals("_")){
						 ch1 = Integer.parseInt(state.substring(0,i));
						 ch2 = Integer.parseInt(state.substring(i+1));
					}
				}
			} catch (NumberFormatException e) {
				ch1 = 0;
				ch2 = 0;
			}
			double dch1 = Math.round(ch1)/100.00;
			double dch2 = Math.round(ch2)/100.00;
			
			String sch1 = String.format("%.1f",dch1);
			String sch2 = String.format("%.1f",dch2);
			tvState.setText(sch1+"° "+sch2+"%");
		}else if(type.equals("25811")){
			
			tvState.setText(state);
		}else if(type.equals("25911")){
			
			// Only "-3" shows the red alarm text; every other state leaves the label empty.
			if(state.equals("-3")){ //报警
				
				tvState.setTextColor(Color.RED);
				tvState.setText("报警");
			}else{
				
				tvState.setText("");
			}
		}else if(type.equals("20211")
				|| type.equals("20221")
				|| type.equals("20311")
				|| type.equals("20321")
				|| type.equals("20411")
				|| type.equals("20611")
				|| type.equals("26211")) {
			
			// 状态为百分比，低于5%显示灰色
			tvState.setText(To.strNumToIntNum(state)+"%");
			// The state is an integer percentage, always shown. Below 5 the icon is also grayed,
			// so "3" shows "3%" on a gray icon.
			if(To.strNumToIntNum(state)<5){
				
				imGridView.setColorFilter(Color.GRAY);
			}else{
				
				To.strNumToIntNum(state);
			}
		} else if(type.equals("21111")
				|| type.equals("21121")
				|| type.equals("21131")
				|| type.equals("21141")) {
			
		}else {
			
			// Types not matched above: "0" grays the icon, "1" shows nothing, and any other value
			// is shown as raw text.
			if(state.equals("0")){ //灰色
				
				imGridView.setColorFilter(Color.GRAY);
			}else if(state.equals("1")){
				
				
			}else{
				
				tvState.setText(state);
			}
		}
		// This runs after every branch, including the four types that set nothing. A "-1" or "-2"
		// state replaces the text and colour with a light-gray offline label and grays the icon.
		if(state.equals("-1") || state.equals("-2")){ //离线
			
			tvState.setTextColor(Color.rgb(200, 200, 200));
			tvState.setText("离线");
			imGridView.setColorFilter(Color.GRAY);
		}
		return view;
	}

}
