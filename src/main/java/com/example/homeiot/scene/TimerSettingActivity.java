/*
 * Lets the user set a timer's start and end times and the days it applies to, then hands the
 * result back to the calling screen. Two number pickers edit hour and minute, and updateDateTime
 * writes their values into the open or close label, chosen by flagopenorclose, which the two label
 * click handlers set. Eight day checkboxes are kept consistent by their listeners: the eighth box
 * excludes the other seven. Starting values come from the intent extras conItemName and
 * conItemState. On save, datapointstr packs the labels and checkboxes into a JSON string that
 * settingOnClick returns as the activity result.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the widgets themselves: the open and close labels hold "HH:MM" text that
 * later code parses by fixed character positions.
 */
public class TimerSettingActivity extends Activity {

	/**
	 * Read once in onCreate and never refreshed, so the year, month and day in date are always
	 * those of the moment the screen opened.
	 */
	private Calendar mDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String date;
	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;
	private int mHour;
	private int mMinute;
	private TextView tv_open;
	private TextView tv_close;
	private CheckBox cb_open;
	private CheckBox cb_close;
	private CheckBox cb_week1;
	private CheckBox cb_week2;
	private CheckBox cb_week3;
	private CheckBox cb_week4;
	private CheckBox cb_week5;
	private CheckBox cb_week6;
	private CheckBox cb_week7;
	private CheckBox cb_week8;
	private String week1;
	private String week2;
	private String week3;
	private String week4;
	private String week5;
	private String week6;
	private String week7;
	private String closetimecb;
	private String opentiemcb;
	private String opentime;
	private String closetime;
	private LinearLayout re_tiemr;
	/**
	 * 0 means the pickers edit the open label, 1 means the close label; onclick_open and
	 * onclick_close set it, and updateDateTime reads it.
	 */
	private int flagopenorclose=0;
	private TextView tv_opentime;
	private TextView tv_closetime;
	private String scenePositon;
	private String conItemName;
	private LinearLayout ly_tvopen;
	private LinearLayout ly_tvclose;
	private LinearLayout LinearLayout09;
	private String listIdDatapoint;
	private String conItemState;

	/**
	 * When this extra equals "lock", the close checkbox and LinearLayout09 are hidden, leaving
	 * only a single open time.
	 */
	private String type;
	private Vibrator vibrator;
	/**
	 * For Vibrator.vibrate this is no initial delay followed by a 30 ms pulse; the -1 passed with
	 * it means play once without repeating.
	 */
	long[] pattern = { 0, 30 };

	/**
	 * Widgets are bound, filled from the intent and only then given their listeners, so restoring
	 * the saved state does not fire toasts or label changes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(67108864);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timer_setting);
		mDate = Calendar.getInstance();
		mYear = mDate.get(Calendar.YEAR);
		mMonth = mDate.get(Calendar.MONTH);
		mDay = mDate.get(Calendar.DAY_OF_MONTH);

		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);

		// Hours run 0–23 and minutes 0–59, starting at the current clock time.
		mHourSpinner = (NumberPicker) findViewById(R.id.np2);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setValue(mHour);
		mHourSpinner
				.setOnValueChangedListener(mOnHourChangedListener);

		mMinuteSpinner = (NumberPicker) findViewById(R.id.np3);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setValue(mMinute);
		mMinuteSpinner
				.setOnValueChangedListener(mOnMinuteChangedListener);

		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_close = (TextView) findViewById(R.id.tv_close);

		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		tv_closetime = (TextView) findViewById(R.id.tv_closetime);
		cb_open = (CheckBox) findViewById(R.id.cb_open);
		cb_close = (CheckBox) findViewById(R.id.cb_close);

		cb_week1 = (CheckBox) findViewById(R.id.CheckBox01);
		cb_week2 = (CheckBox) findViewById(R.id.CheckBox02);
		cb_week3 = (CheckBox) findViewById(R.id.CheckBox03);
		cb_week4 = (CheckBox) findViewById(R.id.CheckBox04);
		cb_week5 = (CheckBox) findViewById(R.id.CheckBox05);
		cb_week6 = (CheckBox) findViewById(R.id.CheckBox06);
		cb_week7 = (CheckBox) findViewById(R.id.CheckBox07);
		cb_week8 = (CheckBox) findViewById(R.id.CheckBox08);

		re_tiemr = (LinearLayout) findViewById(R.id.re_tiemr);
		// The picker panel stays hidden until one of the time labels is tapped.
		re_tiemr.setVisibility(View.INVISIBLE);
		ly_tvopen = (LinearLayout) findViewById(R.id.ly_opentv);
		ly_tvclose = (LinearLayout) findViewById(R.id.ly_closetv);
		LinearLayout09 = (LinearLayout) findViewById(R.id.LinearLayout09);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
			if (type.equals("lock")) {
				LinearLayout09.setVisibility(View.GONE);
				cb_close.setVisibility(View.GONE);
			}
		}
		scenePositon = intent.getStringExtra("position");
		conItemName = intent.getStringExtra("conItemName");

		conItemState = intent.getStringExtra("conItemState");

		// A name of length 0 or 1 counts as a new timer. A longer name is read at fixed positions:
		// characters 4–8 give the open time, and if the name is longer than 15 characters
		// everything from index 13 gives the close time. Shorter names are treated as a
		// single-time timer.
		if (conItemName.length() > 1) {
			if (conItemName.length() > 15) {
				cb_open.setChecked(true);
				cb_close.setChecked(true);
				tv_open.setText(conItemName.substring(4, 9));
				tv_close.setText(conItemName.substring(13,
						conItemName.length()));
			} else {
				cb_close.setChecked(false);
				tv_open.setText(conItemName.substring(4, 9));
				tv_opentime.setText("定时");
				tv_closetime.setText("--");
			}

			// The day text after index 5 uses the layout datapointstr builds in W2: a space plus
			// one day character for each day. A three-character text such as " 单次" selects the
			// eighth box.
			String week = conItemState.substring(5, conItemState.length());
			To.tos2(getApplicationContext(), "week:" + week);

			if (week.length() == 3) {
				cb_week8.setChecked(true);
			} else {
				// Reads every second character starting at index 1. For example " 日 三" reads "日"
				// at index 1, which checks cb_week7, and "三" at index 3, which checks cb_week3.
				for (int i = 0; i < week.length(); i += 2) {
					String wk = week.substring(i + 1, i + 2);
					if (wk.equals("日")) {
						cb_week7.setChecked(true);
					} else if (wk.equals("一")) {
						cb_week1.setChecked(true);
					} else if (wk.equals("二")) {
						cb_week2.setChecked(true);
					} else if (wk.equals("三")) {
						cb_week3.setChecked(true);
					} else if (wk.equals("四")) {
						cb_week4.setChecked(true);
					} else if (wk.equals("五")) {
						cb_week5.setChecked(true);
					} else if (wk.equals("六")) {
						cb_week6.setChecked(true);
					}
				}

			}

		} else {
			// For a new timer both boxes start checked, and updateDateTime puts the current hour
			// and minute into the open label, because flagopenorclose is still 0.
			cb_close.setChecked(true);
			cb_open.setChecked(true);
			updateDateTime();
		}



		cb_open.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {

					tos("定时开");

				} else if (!cb_close.isChecked()) {
					tos("不能同时关闭");
					cb_close.setChecked(true);

				}

			}
		});

		// Switches the captions under the two labels between a start/end range and a single-time
		// timer.
		cb_close.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tos("设定时间区间");
					tv_closetime.setText("结束");
					tv_opentime.setText("开始");
				} else {
					tos("设定定时");
					tv_closetime.setText("--");
					tv_opentime.setText("定时");
				}
			}
		});

		// Checking any of the seven day boxes clears the eighth. The eighth box's listener reacts
		// only to being checked, so this does not loop back.
		cb_week1
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});

		cb_week2
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});

		cb_week3
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});
		cb_week4
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});
		cb_week5
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});

		cb_week6
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});
		cb_week7
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_week8.setChecked(false);
						}

					}
				});
		// Checking the eighth box clears all seven days. Their listeners get false and do nothing,
		// so there is no recursion.
		cb_week8
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							cb_week1.setChecked(false);
							cb_week2.setChecked(false);
							cb_week3.setChecked(false);
							cb_week4.setChecked(false);
							cb_week5.setChecked(false);
							cb_week6.setChecked(false);
							cb_week7.setChecked(false);

						}
					}
				});

	}



	/**
	 * Each picker change gives a short vibration and rewrites whichever label flagopenorclose
	 * selects.
	 */
	private android.widget.NumberPicker.OnValueChangeListener mOnHourChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {

		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
			vibrator.vibrate(pattern, -1);
			updateDateTime();
		}
	};

	private android.widget.NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {

		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMinute = mMinuteSpinner.getValue();
			vibrator.vibrate(pattern, -1);
			updateDateTime();

		}
	};

	/**
	 * Selects the open label for editing and loads its "HH:MM" text into the pickers: characters
	 * 0–1 are the hour and 3–4 the minute. "07:30" gives hour 7 and minute 30.
	 */
	public void onclick_open(View v) {
		tv_open.setTextColor(Color.BLUE);
		tv_close.setTextColor(Color.BLACK);
		re_tiemr.setVisibility(View.VISIBLE);
		flagopenorclose = 0;
		int xs = To.strNumToIntNum(tv_open.getText().toString()
				.substring(0, 2));
		int fz = To.strNumToIntNum(tv_open.getText().toString()
				.substring(3, 5));
		mHourSpinner.setValue(xs);
		mMinuteSpinner.setValue(fz);
	}

	public void onclick_close(View v) {
		tv_close.setTextColor(Color.BLUE);
		tv_open.setTextColor(Color.BLACK);
		flagopenorclose = 1;
		re_tiemr.setVisibility(View.VISIBLE);
		int xs = To.strNumToIntNum(tv_close.getText().toString()
				.substring(0, 2));
		int fz = To.strNumToIntNum(tv_close.getText().toString()
				.substring(3, 5));
		mHourSpinner.setValue(xs);
		mMinuteSpinner.setValue(fz);
	}

	/**
	 * Rebuilds the date string from mDate plus the picker values and copies "HH:MM" into the
	 * active label. Calendar.MONTH counts from zero, hence the +1.
	 */
	public void updateDateTime() {

		mYear = mDate.get(Calendar.YEAR);
		mMonth = mDate.get(Calendar.MONTH);
		mDay = mDate.get(Calendar.DAY_OF_MONTH);
		mHour = mHourSpinner.getValue();
		mMinute = mMinuteSpinner.getValue();

		// Produces "yyyy-MM-dd HH:mm:00"; seconds are always written as "00".
		date = new StringBuilder().append(mYear).append("-")
				.append(getDateFormat(mMonth + 1)).append("-")
				.append(getDateFormat(mDay)).append(" ")
				.append(getDateFormat(mHour)).append(":")
				.append(getDateFormat(mMinute)).append(":00").toString();

		if (flagopenorclose == 0) {
			tv_open.setText(new StringBuilder()
					.append(getDateFormat(mHour)).append(":")
					.append(getDateFormat(mMinute)).toString());
		} else {
			tv_close.setText(new StringBuilder()
					.append(getDateFormat(mHour)).append(":")
					.append(getDateFormat(mMinute)).toString());
		}


	}

	/**
	 * Zero-pads values below 10 to two digits: 7 gives "07" and 12 stays "12".
	 */
	public String getDateFormat(int time) {

		String date = new StringBuilder().append(time).toString();
		if (time < 10) {
			date = "0" + date;
		}
		return date;
	}


	/**
	 * Expects a fixed-position string of at least 21 characters. Index 1 is the open flag, 2–6 the
	 * open time, 7 the close flag, 8–12 the close time, and 13–20 eight day flags, where '1' means
	 * checked. Listeners are active here, so a '1' at index 20 clears days 1–7 whatever their own
	 * flags say.
	 */
	public void strdatapoint(String strtimerdatapoint) {

		if (strtimerdatapoint.substring(1, 2).equals("1")) {
			cb_open.setChecked(true);
		} else {
			cb_open.setChecked(false);
		}
		tv_open.setText(strtimerdatapoint.substring(2, 7));


		log(" 7 8____>" + strtimerdatapoint.substring(7, 8));

		if (strtimerdatapoint.substring(7, 8).equals("1")) {
			cb_close.setChecked(true);
		} else {
			cb_close.setChecked(false);
		}
		tv_close.setText(strtimerdatapoint.substring(8, 13));

		if (strtimerdatapoint.substring(13, 14).equals("1")) {
			cb_week1.setChecked(true);
		} else {
			cb_week1.setChecked(false);
		}

		if (strtimerdatapoint.substring(14, 15).equals("1")) {
			cb_week2.setChecked(true);
		} else {
			cb_week2.setChecked(false);
		}
		if (strtimerdatapoint.substring(15, 16).equals("1")) {
			cb_week3.setChecked(true);
		} else {
			cb_week3.setChecked(false);
		}
		if (strtimerdatapoint.substring(16, 17).equals("1")) {
			cb_week4.setChecked(true);
		} else {
			cb_week4.setChecked(false);
		}
		if (strtimerdatapoint.substring(17, 18).equals("1")) {
			cb_week5.setChecked(true);
		} else {
			cb_week5.setChecked(false);
		}

		if (strtimerdatapoint.substring(18, 19).equals("1")) {
			cb_week6.setChecked(true);
		} else {
			cb_week6.setChecked(false);
		}
		if (strtimerdatapoint.substring(19, 20).equals("1")) {
			cb_week7.setChecked(true);
		} else {
			cb_week7.setChecked(false);
		}
		if (strtimerdatapoint.substring(20, 21).equals("1")) {
			cb_week8.setChecked(true);
		} else {
			cb_week8.setChecked(false);
		}

	}

	/**
	 * Both labels must hold at least five characters in "HH:MM" layout, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String datapointstr() {

		String W = "";
		String W2 = "";

		// The open flag is written as "1" whatever cb_open shows; only the close flag follows its
		// checkbox.
		String cbHMI = "1";

		opentime = tv_open.getText().toString();
		String H = opentime.substring(0, 2);
		String MI = opentime.substring(3, 5);
		String cbHMI2;

		if (cb_close.isChecked()) {
			cbHMI2 = "1";
		} else {
			cbHMI2 = "0";
		}

		closetime = tv_close.getText().toString();
		String H2 = closetime.substring(0, 2);
		String MI2 = closetime.substring(3, 5);

		// W lists day digits with cb_week7 as "0" followed by cb_week1–6 as 1–6, and W2 lists the
		// same days as space-prefixed characters. With cb_week7 and cb_week3 checked, W is "03"
		// and W2 is " 日 三".
		if (cb_week7.isChecked()) {
			W = "0";
			W2 = " 日";

		}
		if (cb_week1.isChecked()) {
			W = W + "1";
			W2 = W2 + " 一";

		}
		if (cb_week2.isChecked()) {
			W = W + "2";
			W2 = W2 + " 二";

		}

		if (cb_week3.isChecked()) {
			W = W + "3";
			W2 = W2 + " 三";

		}

		if (cb_week4.isChecked()) {
			W = W + "4";
			W2 = W2 + " 四";

		}
		if (cb_week5.isChecked()) {
			W = W + "5";
			W2 = W2 + " 五";

		}
		if (cb_week6.isChecked()) {
			W = W + "6";
			W2 = W2 + " 六";

		}
		// The eighth box overrides any day choices: W becomes empty and W2 becomes " 单次".
		if (cb_week8.isChecked()) {
			W = "";
			W2 = " 单次";

		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("W", W);
			jsonObject.put("W2", W2);
			jsonObject.put("cbHMI", cbHMI);
			jsonObject.put("H", H);
			jsonObject.put("MI", MI);
			jsonObject.put("cbHMI2", cbHMI2);
			jsonObject.put("H2", H2);
			jsonObject.put("MI2", MI2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		To.tos2(getApplicationContext(), "W:" + W + "jsonObject:"
				+ jsonObject.toString());
		return jsonObject.toString();

	}



	/**
	 * Returns result code 1001 carrying the JSON under "timedata" and the position received in
	 * onCreate under "scenePositon", then closes the screen.
	 */
	public void settingOnClick(View v) {

		String timedata = datapointstr();
		Intent intent = new Intent();
		intent.putExtra("timedata", timedata);
		intent.putExtra("scenePositon", scenePositon);

		setResult(1001, intent);
		finish();


	}

	protected static final int SUCCESS = 0;
	protected static final int FAIL = 1;
	protected static final int FAIL2 = 2;


	/**
	 * SUCCESS shows a toast and closes the screen. FAIL and FAIL2 only show a toast, so the user
	 * stays on the screen to save again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SUCCESS) {
				tos("保存成功！");
				finish();
			} else if (msg.what == FAIL) {
				tos("新加数据流不成功,请重新保存！");
			} else if (msg.what == FAIL2) {
				tos("新加数据点不成功,请重新保存！");
			}
		}
	};



	public void back(View v) {
		finish();
	}

	/**
	 * A duration of 0 is Toast.LENGTH_SHORT. The message is also printed to standard output.
	 */
	public void tos(String data) {
		Toast.makeText(TimerSettingActivity.this, "" + data, 0).show();

		System.out.println("log: " + data);
	}

	/**
	 * Prints to standard output without a prefix, unlike tos.
	 */
	public static void log(Object info) {
		System.out.println(info);
	}

}
