/*
 * Lists brands from the parallel arrays in InfraredBrandData and opens AddInfraredOn for the one
 * tapped. Rows with an empty English name act as letter headings; the others show the brand's two
 * names. Twenty-six letter buttons call xzzimu, which scrolls to the heading for that letter or,
 * when it is absent, to the next letter that has one. The "deviceId" and "type" extras received
 * here are passed on to the next screen.
 */
package com.example.homeiot.add_device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.domain.AirBrand;
import com.example.homeiot.R;
import com.example.homeiot.infrared.InfraredBrandData;

import java.util.List;

public class InfraredAirBrandListActivity extends Activity {
	/**
	 * Static handle to the live instance, cleared in onDestroy only while it still points here.
	 */
	public static InfraredAirBrandListActivity InfraredAirBrandListActivity_instance = null;
	private ListView listView;
	private List<AirBrand> airBrands;
	private AirBrand airBrand;
	/**
	 * Indexes 0 to 25 match the argument of xzzimu; each letter is compared with airName entries
	 * to find its heading.
	 */
	private String[] characters = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private InfraredListAdapter infraredListAdapter;
	private String deviceId, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_air_brand_list);

		InfraredAirBrandListActivity_instance = this;

		listView = (ListView) findViewById(R.id.lv_brand_list);
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("type");

		initData();
	}

	private void initData() {
		infraredListAdapter = new InfraredListAdapter();
		listView.setAdapter(infraredListAdapter);
	}

	/**
	 * Finds the first airName entry equal to the letter at intzm and scrolls it to the top.
	 * Example: with no "I" entry, the call for 8 recurses with 9 and scrolls to "J" if present;
	 * recursion stops at 25, so a missing "Z" leaves the list where it is.
	 */
	public void xzzimu(int intzm){//A = 0,B = 1,C = 2 ...以此类推到Z = 25
		int zm = intzm;
		int positon = -1;//定位出第一个该字母开始的对应的位
		for(int i = 0,length = InfraredBrandData.airName.length; i < length;i++){
			if(InfraredBrandData.airName[i].equals(characters[intzm])){
				positon = i;
				// Setting i to length ends the loop after the first match, so the earliest entry
				// wins.
				i=length;
				listView.setSelectionFromTop(positon, 0);//定位
			}
		}
		if(positon == -1&&zm<25){//该字母不存在，则开始定位该字母的下一个字母
			xzzimu(zm+1);
		}
	}

	public void AonCLick(View view){
		xzzimu(0);
	}
	public void BonCLick(View view){
		xzzimu(1);
	}
	public void ConCLick(View view){
		xzzimu(2);
	}
	public void DonCLick(View view){
		xzzimu(3);
	}
	public void EonCLick(View view){
		xzzimu(4);
	}
	public void FonCLick(View view){
		xzzimu(5);
	}
	public void GonCLick(View view){
		xzzimu(6);
	}
	public void HonCLick(View view){
		xzzimu(7);
	}
	public void IonCLick(View view){
		xzzimu(8);
	}
	public void JonCLick(View view){
		xzzimu(9);
	}
	public void KonCLick(View view){
		xzzimu(10);
	}
	public void LonCLick(View view){
		xzzimu(11);
	}
	public void MonCLick(View view){
		xzzimu(12);
	}
	public void NonCLick(View view){
		xzzimu(13);
	}
	public void OonCLick(View view){
		xzzimu(14);
	}
	public void PonCLick(View view){
		xzzimu(15);
	}
	public void QonCLick(View view){
		xzzimu(16);
	}
	public void RonCLick(View view){
		xzzimu(17);
	}
	public void SonCLick(View view){
		xzzimu(18);
	}
	public void TonCLick(View view){
		xzzimu(19);
	}
	public void UonCLick(View view){
		xzzimu(20);
	}
	public void VonCLick(View view){
		xzzimu(21);
	}
	public void WonCLick(View view){
		xzzimu(22);
	}
	public void XonCLick(View view){
		xzzimu(23);
	}
	public void YonCLick(View view){
		xzzimu(24);
	}
	public void ZonCLick(View view){
		xzzimu(25);
	}

	/**
	 * Reads InfraredBrandData directly: the row count is airName's length, so airEnglishName and
	 * airBid need at least that many entries.
	 */
	class InfraredListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return InfraredBrandData.airName.length;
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
			// Recycled rows are reused; every text view is set on each call so no stale text
			// remains.
			if (convertView == null) {
				// 如果view没有就拿到一个item的view对象
				view = View.inflate(InfraredAirBrandListActivity.this, R.layout.listview_item_infrared_brand, null);
			} else {
				view = convertView;
			}

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_english_name = (TextView) view.findViewById(R.id.tv_english_name);
			TextView tv_clauses = (TextView) view.findViewById(R.id.tv_clauses);

			// An empty English name marks a heading row, shown only in tv_clauses; other rows
			// clear tv_clauses and show both names.
			if(InfraredBrandData.airEnglishName[position].equals("")){
				tv_clauses.setText(InfraredBrandData.airName[position]);
				tv_name.setText("");
				tv_english_name.setText("");
			}else {
				tv_clauses.setText("");
				tv_name.setText(InfraredBrandData.airName[position]);
				tv_english_name.setText(InfraredBrandData.airEnglishName[position]);
			}

			final LinearLayout ll_infrared_brand = (LinearLayout) view.findViewById(R.id.ll_infrared_brand);
			// A new listener is attached on every bind so it captures this row's position, not the
			// one a recycled view showed before.
			ll_infrared_brand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows with an empty airBid, such as headings, ignore taps; others pass the
					// name, bid and a "t" of "7" to AddInfraredOn.
					if(!InfraredBrandData.airBid[position].equals("")) {
						Intent intent = new Intent();
						intent.putExtra("deviceId", deviceId);
						intent.putExtra("type", type);
						intent.putExtra("t","7");
						intent.putExtra("name",InfraredBrandData.airName[position]);
						intent.putExtra("bid",InfraredBrandData.airBid[position]);
						intent.setClass(getApplicationContext(),AddInfraredOn.class);
						startActivity(intent);
					}
				}
			});

			return view;
		}
	}

	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		if (InfraredAirBrandListActivity_instance == this) {
			InfraredAirBrandListActivity_instance = null;
		}
		super.onDestroy();
	}
}
