package com.example.homeiot.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

public class HotelNameSettingActivity extends Activity{

	private String deviceName = "room.light.0";
	private String token;
	private TextView tv_device_name;
	private String deviceType;
	private String flag;
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_hotel_device_name);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		tv_device_name.setText(deviceName);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");

		deviceType = intent.getStringExtra("deviceType");
		String tempName = intent.getStringExtra("deviceName");
		if (tempName == null) tempName = ""; // a switch screen with no key chosen yet sends no name
		To.log("tempName:"+tempName);
		To.log("indexOf:"+tempName.indexOf("."));
		// A name with a dot after its first character is kept as it is. Otherwise the name comes
		// from the deviceType codes, and if no code matches, the room.light.0 default stays.
		// deviceType is needed when the name has no dot.
		if(tempName.indexOf(".")>0){
			deviceName=tempName;
		}else if(deviceType.equals("20111") || deviceType.equals("20121") || deviceType.equals("20131")
				|| deviceType.equals("20141")){
			deviceName="room.light.0";
		}else if(deviceType.equals("20731") || deviceType.equals("20721") ){
			deviceName="room.dimmable_light.0";
		}else if(deviceType.equals("20311") || deviceType.equals("26211")){
			deviceName="room.curtain.0";
		}else if(deviceType.equals("")){
			deviceName="room.tv.0";
		}else if(deviceType.equals("")){
			deviceName="room.aircondition.0";
		}
		tv_device_name.setText(deviceName);
	}
	/**
	 * Each room, type and order handler changes only its own segment, so choices can be made in
	 * any order.
	 */
	public void room1OnClick(View v){
		deviceName = getStr(deviceName,"room",1);//选择房间序号的位置
		tv_device_name.setText(deviceName);
	}
	public void room2OnClick(View v){
		deviceName = getStr(deviceName,"living_room",1);
		tv_device_name.setText(deviceName);
	}
	public void room3OnClick(View v){
		deviceName = getStr(deviceName,"toilet",1);
		tv_device_name.setText(deviceName);
	}
	public void room4OnClick(View v){
		deviceName = getStr(deviceName,"balcony",1);
		tv_device_name.setText(deviceName);
	}
	public void room5OnClick(View v){
		deviceName = getStr(deviceName,"corridor",1);
		tv_device_name.setText(deviceName);
	}
	public void room6OnClick(View v){
		deviceName = getStr(deviceName,"cloakroom",1);
		tv_device_name.setText(deviceName);
	}
	public void room7OnClick(View v){
		deviceName = getStr(deviceName,"shower_room",1);
		tv_device_name.setText(deviceName);
	}
	public void type1OnClick(View v){
		deviceName = getStr(deviceName,"light",2);//选择www.第一个.的位置
		tv_device_name.setText(deviceName);
	}
	public void type2OnClick(View v){
		deviceName = getStr(deviceName,"dimmable_light",2);
		tv_device_name.setText(deviceName);
	}
	public void type3OnClick(View v){
		deviceName = getStr(deviceName,"bed_lamp",2);
		tv_device_name.setText(deviceName);
	}
	public void type4OnClick(View v){
		deviceName = getStr(deviceName,"exhaus_fan",2);
		tv_device_name.setText(deviceName);
	}
	public void type5OnClick(View v){
		deviceName = getStr(deviceName,"curtain",2);
		tv_device_name.setText(deviceName);
	}
	public void type6OnClick(View v){
		deviceName = getStr(deviceName,"lace_curtain",2);
		tv_device_name.setText(deviceName);
	}
	public void type7OnClick(View v){
		To.log("type7");
		deviceName = getStr(deviceName,"aircondition",2);
		tv_device_name.setText(deviceName);
	}
	public void type8OnClick(View v){
		To.log("type8");
		deviceName = getStr(deviceName,"tv",2);
		tv_device_name.setText(deviceName);
	}
	public void order1OnClick(View v){
		deviceName = getStr(deviceName,"0",3);//选择www.first.序号
		tv_device_name.setText(deviceName);
	}
	public void order2OnClick(View v){
		deviceName = getStr(deviceName,"1",3);
		tv_device_name.setText(deviceName);
	}
	public void order3OnClick(View v){
		deviceName = getStr(deviceName,"2",3);
		tv_device_name.setText(deviceName);
	}
	public void order4OnClick(View v){
		deviceName = getStr(deviceName,"3",3);
		tv_device_name.setText(deviceName);
	}
	public void order5OnClick(View v){
		deviceName = getStr(deviceName,"4",3);
		tv_device_name.setText(deviceName);
	}
	public void order6OnClick(View v){
		deviceName = getStr(deviceName,"5",3);
		tv_device_name.setText(deviceName);
	}
	/**
	 * Rewrites one segment of a three-part name of the form room.type.order: sum 1 replaces the
	 * room, 2 the type, 3 the order, and any other sum returns str unchanged. For example, with
	 * "room.light.0", si is 4 and si2 is 10, so sum 1 with "toilet" gives "toilet.light.0", sum 2
	 * with "curtain" gives "room.curtain.0", and sum 3 with "3" gives "room.light.3".
	 */
	public String getStr(String str,String oneStr,int sum){
		int si=0;
		int si2=0;
		// si keeps the first dot, and si2 ends up at the last dot because every later dot
		// overwrites it, or at the end of the name when there is only one dot. A name with more
		// than two dots treats everything in between as the type.
		for(int j=0;j<str.length();j++){
			
			if(str.substring(j, j+1).equals(".")){
				if(si==0){
					si= j;
				}else{
					si2=j;
				}
				
			}
		}
		if(si2==0){
			si2=str.length();
		}
		To.log("si:"+si+" si2:"+si2);
		if(sum==1){
			str=oneStr+str.substring(si);
		}else if(sum==2){
			str=str.substring(0,si+1)+oneStr+str.substring(si2);
		}else if(sum==3){
			str=str.substring(0,si2)+"."+oneStr;
		}
		To.log("str:"+str);
		return str;
	}
	
	/**
	 * @param v 
	* @Title: settingOnClick 
	* @Description: 定义按钮处理事件
	 */
	public void settingOnClick(View v){
		
		Intent intent = new Intent();
		// The caller reads the chosen name from the "name" extra.
		intent.putExtra("name", deviceName);
		// result code for the hotel name setting screen
		setResult(1001, intent);
		finish();
	}
	public void back(View v){
		finish();
	}
	
}
