/*
 * Lets the user pick a Wi-Fi network from a scan and hands the choice back to the screen that
 * started it. onCreate creates the WifiAdmin, scans once through getAllNetWorkList, and gives the
 * SSID list to the adapter. getAllNetWorkList fills apBssidList in the same order, so each row's
 * position also indexes its BSSID. Tapping a row returns the SSID and BSSID with result code 1001
 * and closes the screen.
 */
package com.example.homeiot.addmain.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.homeiot.R;

import java.util.ArrayList;
import java.util.List;

public class AddMianWifiListActivity extends Activity {
	//WIFI写成全局变量
	private ListView listView;
	private WifiAdmin mWifiAdmin;// 创建一个wifi的对象
	//定义一个StringBuffer
	private StringBuffer sb = new StringBuffer();
	private List<ScanResult> list;
	private ScanResult mScanResult;//当前扫描结果
	/**
	 * Index-aligned with the SSID list given to the adapter: entry i is the BSSID of the network
	 * shown in row i.
	 */
	private List<String> apBssidList;//ap设备的Bssd
	private WifiListAdapter wifiListAdapter;
	
	Message msg1; 
	private int flag1 = 0;//判断wifi是否存在的标志
	private String wifiname = "FAST_58A3BA";//wifi名字
	private String wifipaw = "YOUR_WIFI_PASSWORD";//wifi密码

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();//透明状态栏
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.add_main_wifi_wifilist);
		listView = (ListView) findViewById(R.id.listView1);
		//往网络列表listView填充数据
		mWifiAdmin = new WifiAdmin(this);
		// mWifiAdmin must already exist here, because getAllNetWorkList calls it to start the
		// scan.
		wifiListAdapter = new WifiListAdapter(getAllNetWorkList());
		listView.setAdapter(wifiListAdapter);
	}
	
	/**
	 * Rebuilds apBssidList on every call and returns the SSIDs in scan-result order; when
	 * getWifiList gives null, both lists stay empty and the ListView shows no rows.
	 */
	public List<String> getAllNetWorkList() {
		List<String> list = new ArrayList<>();
		apBssidList = new ArrayList<>();
		mWifiAdmin.startScan();
		this.list = mWifiAdmin.getWifiList();
		if (this.list != null) {
			for (int i = 0; i < this.list.size(); i++) {
				mScanResult = this.list.get(i);
				list.add(mScanResult.SSID);
				apBssidList.add(mScanResult.BSSID);
			}
			return list;
		}
		return list;
	}
	
	class WifiListAdapter extends BaseAdapter{
		private List<String> wifiList;
		public WifiListAdapter(List<String> wifiList) {
			this.wifiList = wifiList;
		}

		@Override
		public int getCount() {
			return wifiList.size();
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
			// Reuses the recycled row view when there is one, but sets text and a new click
			// listener on every bind, so the listener always captures the current position.
			View f = convertView;
			if(f == null){
				f = View.inflate(AddMianWifiListActivity.this,R.layout.wifilist_item,null);
			}
			final TextView tv_wifi_name = (TextView) f.findViewById(R.id.tv_wifi_name);
			tv_wifi_name.setText(wifiList.get(position));
			
			LinearLayout rl_item = (LinearLayout) f.findViewById(R.id.rl_item);
			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(AddMianWifiListActivity.this, tv_wifi_name.getText().toString(), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent();
					intent.putExtra("result", tv_wifi_name.getText().toString());
					// Uses the same position as the tapped row, which relies on the alignment
					// between the two lists.
					intent.putExtra("apBssid", apBssidList.get(position));
					// The caller matches 1001 inside its request-code-1000 branch; leaving through
					// back() sets no result, so the caller's fields stay unchanged.
					setResult(1001, intent);
					finish();
				}
			});
			
			
			return f;
		}
		
	}
	
	public void back(View view){
		finish();
	}
	
}
