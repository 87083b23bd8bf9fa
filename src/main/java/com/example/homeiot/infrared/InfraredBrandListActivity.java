/*
 * Shows the brands for one infrared-controlled device type and lets the user pick one to continue
 * adding the device. onCreate reads the type code, device id and type from the launching intent,
 * then calls initData. initData sets the title, preloads names and brand ids from
 * InfraredBrandData for the codes it knows (except 7), and posts a signed request for the brand
 * list. The success handler rebuilds the parallel arrays arrayNAME and arrayBID. It puts a block
 * headed "常用" with the entries flagged common first, then the other names sorted by paixu together
 * with 26 single-letter headers. The adapter and the letter-button handlers read those arrays, and
 * tapping a row with a non-empty bid starts the next screen with that brand.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.example.homeiot.add_device.AddInfraredOn;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfraredBrandListActivity extends Activity {
	private ListView listView;
	public static InfraredBrandListActivity InfraredBrandListActivity_instance = null;
	private InfraredListAdapter infraredListAdapter;
	private List<AirBrand> airBrands;
	private AirBrand airBrand;
	private TextView tv_titlename;
	/**
	 * Type code from the "flag" extra; it picks the title, the preloaded tables, the t request
	 * parameter and the next screen.
	 */
	private String deviceTypeCode = "";
	private String deviceId;
	private String type;
	private getTime timeUtil;
	/**
	 * Used twice: hashed into the client header and sent as the f body parameter.
	 */
	private String signKey = "YOUR_SIGN_KEY";
	/**
	 * Letters in order, so index 0 is A and 25 is Z; xzzimu and the letter buttons address rows
	 * through these indexes.
	 */
	private String[] characters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	/**
	 * arrayNAME and arrayBID are parallel: the same index gives a row's text and its bid, and an
	 * empty bid marks a header row.
	 */
	private String[] arrayNAME;
	private String[] arrayBID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 栏设置为透明
		setContentView(R.layout.activity_air_brand_list);

		// Publishes this instance through a static field, which onDestroy clears.
		InfraredBrandListActivity_instance = this;

		listView = (ListView) findViewById(R.id.lv_brand_list);

		tv_titlename = (TextView) findViewById(R.id.tv_titlename);

		Intent intent = getIntent();
		deviceTypeCode = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");

		type = intent.getStringExtra("type");

		// Runs last because it writes to tv_titlename and reads the extras assigned above.
		initData();
	}

	private void initData() {

		// Each branch copies the static tables into new arrays instead of pointing the fields at
		// them.
		if (deviceTypeCode.equals("1")) {
			tv_titlename.setText("选择有线电视机顶盒品牌");

			arrayNAME = new String[InfraredBrandData.wTVName.length];
			arrayBID = new String[InfraredBrandData.wTVBid.length];

			System.arraycopy(InfraredBrandData.wTVBid, 0, arrayBID, 0,
					InfraredBrandData.wTVBid.length);

			System.arraycopy(InfraredBrandData.wTVName, 0, arrayNAME, 0,
					InfraredBrandData.wTVName.length);
		} else if (deviceTypeCode.equals("2")) {
			tv_titlename.setText("选择电视机品牌");

			arrayNAME = new String[InfraredBrandData.tvName.length];
			arrayBID = new String[InfraredBrandData.tvBid.length];

			System.arraycopy(InfraredBrandData.tvBid, 0, arrayBID, 0,
					InfraredBrandData.tvBid.length);

			System.arraycopy(InfraredBrandData.tvName, 0, arrayNAME, 0,
					InfraredBrandData.tvName.length);
		} else if (deviceTypeCode.equals("3")) {
			tv_titlename.setText("选择DVD播放机品牌");

			arrayNAME = new String[InfraredBrandData.DVDName.length];
			arrayBID = new String[InfraredBrandData.DVDBid.length];

			System.arraycopy(InfraredBrandData.DVDBid, 0, arrayBID, 0,
					InfraredBrandData.DVDBid.length);

			System.arraycopy(InfraredBrandData.DVDName, 0, arrayNAME, 0,
					InfraredBrandData.DVDName.length);
		} else if (deviceTypeCode.equals("5")) {
			tv_titlename.setText("选择投影仪品牌");

			arrayNAME = new String[InfraredBrandData.projectorName.length];
			arrayBID = new String[InfraredBrandData.projectorBid.length];

			System.arraycopy(InfraredBrandData.projectorBid, 0, arrayBID, 0,
					InfraredBrandData.projectorBid.length);

			System.arraycopy(InfraredBrandData.projectorName, 0, arrayNAME, 0,
					InfraredBrandData.projectorName.length);
		} else if (deviceTypeCode.equals("6")) {
			tv_titlename.setText("选择风扇品牌");

			arrayNAME = new String[InfraredBrandData.fanName.length];
			arrayBID = new String[InfraredBrandData.fanBid.length];

			System.arraycopy(InfraredBrandData.fanBid, 0, arrayBID, 0,
					InfraredBrandData.fanBid.length);

			System.arraycopy(InfraredBrandData.fanName, 0, arrayNAME, 0,
					InfraredBrandData.fanName.length);
		} else if (deviceTypeCode.equals("7")) {
			// For code 7 only the title is set; the list arrays are filled only by the response
			// handler.
			tv_titlename.setText("选择空调品牌");

			
		} else if (deviceTypeCode.equals("10")) {
			tv_titlename.setText("选择互联网机顶盒品牌");

			arrayNAME = new String[InfraredBrandData.NetboxName.length];
			arrayBID = new String[InfraredBrandData.NetboxBid.length];

			System.arraycopy(InfraredBrandData.NetboxBid, 0, arrayBID, 0,
					InfraredBrandData.NetboxBid.length);

			System.arraycopy(InfraredBrandData.NetboxName, 0, arrayNAME, 0,
					InfraredBrandData.NetboxName.length);
		}

		timeUtil = new getTime();
		/** 获取时间戳 * */
		String sjc = timeUtil.getTimeStampe();

		// Sign source is the literal "none", the type code, signKey and the timestamp, hashed with
		// getTime.md5 and passed through getStrxb.
		String signSource = "none" + deviceTypeCode + signKey + sjc;
		signSource = getTime.md5(signSource);
		String curr_code = timeUtil.getStrxb(signSource);
		// An empty curr_code counts as failure: only a log line is printed and no request is sent.
		if (curr_code.equals("")) {
			System.out.println("错误！ curr_code 不为32个数");
		} else {
			// The client header is the timestamp and the derived code joined by "_".
			String client = sjc + "_" + curr_code;

			To.log("client:" + client);
			
			infraredGetDeviceBrandListHttp(client, deviceTypeCode);
		}

	}

	// 获取被遥控设备品牌列表
		public void infraredGetDeviceBrandListHttp(String client,
				String deviceTypeCode) {

			// Posts a form request for the brand list of one type code; the result is handled
			// entirely in the callback, which rebuilds the list arrays and installs the adapter.
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");

			// 添加Http头部
			params.addHeader("client", client);
			// Body fields are c, m=none, t=type code, appid and f=signKey; m matches the "none" at
			// the start of the sign source.
			params.setContentType("application/x-www-form-urlencoded");
			try {
				params.setBodyEntity(new StringEntity(
						"c=f&m=none&t=" + deviceTypeCode + "&appid="
								+ GlobalConstants.APPID + "&f=" + signKey,
						"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The endpoint can be overridden through the homeiot.ircodes system property;
			// otherwise the built-in address is used.
			utils.send(HttpRequest.HttpMethod.POST, System.getProperty("homeiot.ircodes", "https://api.yaokongyun.cn/chip/m.php"),
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Shows the raw response text in a toast before parsing.
							To.tos2(getApplicationContext(),
									"获取被遥控设备品牌列表:" + result);

							try {
								JSONObject dataObj = new JSONObject(result);

								dataObj.optInt("sm");
								JSONArray rsjsonarray = dataObj
										.getJSONArray("rs");
								// First pass only counts entries whose common field is "1", so the
								// arrays below can be sized.
								int jsonarrayLength = rsjsonarray.length(); // 长度
								int i = 0;
								JSONObject resultObj;
								int commonSum = 0;
								for (i = 0; i < jsonarrayLength; i++) {
									resultObj = rsjsonarray.getJSONObject(i);
									if (resultObj.optString("common").equals(
											"1")) {
										commonSum++;
									}

								}
								// The temp arrays keep 26 extra slots for letter headers; e.g. 30
								// entries with 4 common give 26 names and 52 temp slots.
								String[] arrayName = new String[jsonarrayLength
										- commonSum];
								String[] arraytempName = new String[jsonarrayLength
										+ 26 - commonSum];
								String[] arrayBid = new String[jsonarrayLength
										- commonSum];
								String[] arraytempBid = new String[jsonarrayLength
										+ 26 - commonSum];
								// Copying from index commonSum onward relies on the server listing
								// all common entries first in rs.
								for (i = commonSum; i < jsonarrayLength; i++) {
									resultObj = rsjsonarray.getJSONObject(i);
									arrayName[i - commonSum] = resultObj
											.optString("name");
									arraytempName[i - commonSum] = resultObj
											.optString("name");
									arrayBid[i - commonSum] = resultObj
											.optString("bid");
								}

								// The letters go after the names in any order, since paixu sorts
								// the whole array next.
								arraytempName[jsonarrayLength - commonSum] = "Z";
								arraytempName[jsonarrayLength - commonSum + 1] = "A";
								arraytempName[jsonarrayLength - commonSum + 2] = "B";
								arraytempName[jsonarrayLength - commonSum + 3] = "C";
								arraytempName[jsonarrayLength - commonSum + 4] = "D";
								arraytempName[jsonarrayLength - commonSum + 5] = "E";
								arraytempName[jsonarrayLength - commonSum + 6] = "F";
								arraytempName[jsonarrayLength - commonSum + 7] = "G";
								arraytempName[jsonarrayLength - commonSum + 8] = "H";
								arraytempName[jsonarrayLength - commonSum + 9] = "I";
								arraytempName[jsonarrayLength - commonSum + 10] = "J";
								arraytempName[jsonarrayLength - commonSum + 11] = "K";
								arraytempName[jsonarrayLength - commonSum + 12] = "L";
								arraytempName[jsonarrayLength - commonSum + 13] = "M";
								arraytempName[jsonarrayLength - commonSum + 14] = "N";
								arraytempName[jsonarrayLength - commonSum + 15] = "O";
								arraytempName[jsonarrayLength - commonSum + 16] = "P";
								arraytempName[jsonarrayLength - commonSum + 17] = "Q";
								arraytempName[jsonarrayLength - commonSum + 18] = "R";
								arraytempName[jsonarrayLength - commonSum + 19] = "S";
								arraytempName[jsonarrayLength - commonSum + 20] = "T";
								arraytempName[jsonarrayLength - commonSum + 21] = "U";
								arraytempName[jsonarrayLength - commonSum + 22] = "V";
								arraytempName[jsonarrayLength - commonSum + 23] = "W";
								arraytempName[jsonarrayLength - commonSum + 24] = "X";
								arraytempName[jsonarrayLength - commonSum + 25] = "Y";

								// paixu sorts its argument in place and returns it, so this copies
								// arraytempName onto itself.
								System.arraycopy(paixu(arraytempName), 0,
										arraytempName, 0, arraytempName.length);

								// Single-character entries are taken as letter headers and get an
								// empty bid, which the adapter and click handler use to tell
								// headers apart; a one-character brand name would be treated the
								// same way.
								for (i = 0; i < arraytempName.length; i++) {

									if (arraytempName[i].length() == 1) {
										arraytempBid[i] = "";
									} else {

										// Linear lookup by name; setting j to the length stops at
										// the first match, so duplicate names all get the first
										// bid.
										for (int j = 0; j < arrayName.length; j++) {
											if (arrayName[j]
													.equals(arraytempName[i])) {
												arraytempBid[i] = arrayBid[j];
												j = arrayName.length;
											}
										}
									}
									To.log("arraytempName:"
											+ arraytempName[i]
											+ " arraytempBid:" + arraytempBid[i]);

								}

								// Index 0 is the "常用" header with an empty bid; the common entries
								// follow in response order as commonSum is counted up again.
								String[] arrayCommonName = new String[commonSum + 1];
								String[] arrayCommonBid = new String[commonSum + 1];
								arrayCommonName[0] = "常用";
								arrayCommonBid[0] = "";
								commonSum = 0;
								for (i = 0; i < jsonarrayLength; i++) {
									resultObj = rsjsonarray.getJSONObject(i);
									if (resultObj.optString("common").equals(
											"1")) {
										commonSum++;
										arrayCommonName[commonSum] = resultObj
												.optString("name");
										arrayCommonBid[commonSum] = resultObj
												.optString("bid");
									}
								}
								To.log("jsonarrayLength:"
										+ jsonarrayLength
										+ " arrayCommonName.length:"
										+ arrayCommonName.length
										+ " commonSum:" + commonSum);

								// With 30 entries and 4 common, temp arrays of 52 give final
								// arrays of 56.
								arrayNAME = new String[arraytempName.length
										+ commonSum];
								arrayBID = new String[arraytempBid.length
										+ commonSum];

								System.arraycopy(arrayCommonName, 0,
										arrayNAME, 0, arrayCommonName.length);
								System.arraycopy(arrayCommonBid, 0, arrayBID, 0,
										arrayCommonBid.length);

								System.arraycopy(arraytempName, 0, arrayNAME,
										arrayCommonName.length - 1,
										arraytempName.length);
								System.arraycopy(arraytempBid, 0, arrayBID,
										arrayCommonBid.length - 1,
										arraytempBid.length);
								To.log("jsonarrayLength:"
										+ jsonarrayLength + " arrayNAME:"
										+ arrayNAME.length + " commonSum:"
										+ commonSum);
								// A new adapter is set only here, after both arrays are replaced;
								// getCount reads arrayNAME when the list asks.
								infraredListAdapter = new InfraredListAdapter();
								listView.setAdapter(infraredListAdapter);

								String namestr = "{";
								for (i = 0; i < arraytempName.length; i++) {
									namestr = namestr + "\"" + arraytempName[i]
											+ "\"";
									if (i != arraytempName.length - 1) {
										namestr = namestr + ",";
									}
								}

								String bidstr = "{";
								for (i = 0; i < arraytempBid.length; i++) {
									bidstr = bidstr + "\"" + arraytempBid[i]
											+ "\"";
									if (i != arraytempBid.length - 1) {
										bidstr = bidstr + ",";
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// No adapter is set on this path, so the list stays empty even for the
							// preloaded codes.
							To.tos(getApplicationContext(), "error:"
									+ error + "onFailure:" + msg);
						}
					});
		}
		
		
		/**
		 * Sorts a mix of Chinese and Latin names together with letter headers. Each entry whose
		 * first character is in the CJK range U+4E00–U+9FA5 gets its pinyin initial and "&"
		 * prepended. The Collator for Locale.CHINA then places it near the header for that letter,
		 * and afterwards the prefix is removed. The input array is changed and returned, and every
		 * element must be non-null.
		 */
		public static String[] paixu(String[] arrays) {

			for (int i = 0; i < arrays.length; i++) {
				String item = arrays[i];
				String regex = "[\\u4e00-\\u9fa5]+";

				if (item.substring(0, 1).matches(regex)) {
					item = getAlphabet(item) + "&" + item;
					arrays[i] = item;
				}

			}
			Comparator<Object> com = Collator.getInstance(Locale.CHINA);

			Arrays.sort(arrays, com);
			for (int i = 0; i < arrays.length; i++) {
				String item = arrays[i];
				// An item whose second character is '&' followed by a Chinese character carries
				// the sort prefix, which is cut off here, keeping the rest of the name.
				if (item.contains("&") && item.indexOf("&") == 1 && item.length() > 2
						&& item.substring(2, 3).matches("[\\u4e00-\\u9fa5]+")) {
					arrays[i] = item.substring(2);
				}
			}
			return arrays;

		}

		/**
		 * Returns the lowercase first letter of the toneless pinyin of the first character, taking
		 * the first reading when a character has several.
		 */
		public static String getAlphabet(String chinese) {

			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 没有音调数字
			String pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(
						chinese.charAt(0), defaultFormat)[0];
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			return pinyin.substring(0, 1);
		}
		
		public void xzzimu(int i) {

			int positon = -1;
			for (int zm = 0; zm < arrayNAME.length; zm++) {
				if (arrayNAME[zm].equals(characters[i])) {
					positon = zm;
					zm = arrayNAME.length;

					listView.setSelectionFromTop(positon, 0);
				}
			}
			if (positon == -1) {
				if (i < 26) {
					xzzimu(i + 1);
				}
			}
		}

		/**
		 * Each letter handler passes its letter's index in characters, from A=0 to Z=25.
		 */
		public void AonCLick(View view) {
			xzzimu(0);
		}

		public void BonCLick(View view) {
			xzzimu(1);
		}

		public void ConCLick(View view) {
			xzzimu(2);
		}

		public void DonCLick(View view) {
			xzzimu(3);
		}

		public void EonCLick(View view) {
			xzzimu(4);
		}

		public void FonCLick(View view) {
			xzzimu(5);
		}

		public void GonCLick(View view) {
			xzzimu(6);
		}

		public void HonCLick(View view) {
			xzzimu(7);
		}

		public void IonCLick(View view) {
			xzzimu(8);
		}

		public void JonCLick(View view) {
			xzzimu(9);
		}

		public void KonCLick(View view) {
			xzzimu(10);
		}

		public void LonCLick(View view) {
			xzzimu(11);
		}

		public void MonCLick(View view) {
			xzzimu(12);
		}

		public void NonCLick(View view) {
			xzzimu(13);
		}

		public void OonCLick(View view) {
			xzzimu(14);
		}

		public void PonCLick(View view) {
			xzzimu(15);
		}

		public void QonCLick(View view) {
			xzzimu(16);
		}

		public void RonCLick(View view) {
			xzzimu(17);
		}

		public void SonCLick(View view) {
			xzzimu(18);
		}

		public void TonCLick(View view) {
			xzzimu(19);
		}

		public void UonCLick(View view) {
			xzzimu(20);
		}

		public void VonCLick(View view) {
			xzzimu(21);
		}

		public void WonCLick(View view) {
			xzzimu(22);
		}

		public void XonCLick(View view) {
			xzzimu(23);
		}

		public void YonCLick(View view) {
			xzzimu(24);
		}

		public void ZonCLick(View view) {
			xzzimu(25);
		}
	/** 返回 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference when it still points here, so a newer instance stays
		// published.
		if (InfraredBrandListActivity_instance == this) {
			InfraredBrandListActivity_instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds rows straight from arrayNAME and arrayBID by position; getItem and getItemId are not
	 * used for lookups.
	 */
	class InfraredListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayNAME.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;

			// Reuses the recycled row when one is given and only inflates a new one otherwise.
			if (convertView == null) {
				view = View.inflate(InfraredBrandListActivity.this,
						R.layout.listview_item_infrared_brand, null);
			} else {
				view = convertView;
			}

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_english_name = (TextView) view
					.findViewById(R.id.tv_english_name);
			TextView tv_clauses = (TextView) view
					.findViewById(R.id.tv_clauses);
			// Header rows (empty bid) are drawn in light blue and brand rows in gray; in both
			// cases only tv_clauses shows text and the other two views are cleared, so recycled
			// rows show no stale text.
			if (arrayBID[position].equals("")) {
				tv_clauses.setTextColor(Color.rgb(135, 206, 235));
				tv_clauses.setText(arrayNAME[position]);
				tv_name.setText("");
				tv_english_name.setText("");
			} else {
				tv_clauses.setTextColor(Color.rgb(128, 128, 128));
				tv_clauses.setText(arrayNAME[position]);
				tv_name.setText("");
				tv_english_name.setText("");
			}


			LinearLayout ll_infrared_brand = (LinearLayout) view
					.findViewById(R.id.ll_infrared_brand);
			// The listener is set again on each getView call, capturing this row's position.
			ll_infrared_brand.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					To.log("t:" + deviceTypeCode);
					Intent intent = new Intent();
					intent.putExtra("t",deviceTypeCode);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("name", arrayNAME[position]);
					intent.putExtra("bid", arrayBID[position]);
					intent.putExtra("type", type);
					// Taps on header rows do nothing. Code 2 opens AddInfraredTVOn; codes 1, 3, 5,
					// 6, 7 and 10 open AddInfraredOn; any other code starts nothing.
					if (!arrayBID[position].equals("")) {
						if (deviceTypeCode.equals("7")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}else if (deviceTypeCode.equals("1")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}
						else if (deviceTypeCode.equals("2")) {
							intent.setClass(getApplicationContext(),
									AddInfraredTVOn.class);
							startActivity(intent);
						}
						else if (deviceTypeCode.equals("3")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}
						else if (deviceTypeCode.equals("5")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}else if (deviceTypeCode.equals("6")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}else if (deviceTypeCode.equals("10")) {
							intent.setClass(getApplicationContext(),
									AddInfraredOn.class);
							startActivity(intent);
						}
					}
				}
			});

			return view;
		}

	}
}
