/*
 * Lets the user choose a delay for a scene step, either with minute and second pickers or with one
 * of seven preset radio buttons, and shows the choice as text in tv_delaytime. onCreate snapshots
 * the current date into the Calendar fields, sets up the pickers and listeners, and calls
 * updateDateTime to write the picker values into the label. If the caller passed a conItemState
 * longer than one character, that text replaces the label. Picker changes vibrate briefly and
 * rebuild the label, while radio checks overwrite it with a preset. login returns whatever the
 * label shows, with the scene position, under result code 1001. Static helpers convert date
 * strings to seconds remaining and format seconds as day, hour, minute and second text.
 */
package com.example.homeiot.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DelayTimerSettingActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	private Calendar mDate;
	private int mMonth;
	private int mDay;
	private int mYear;
	private int mHour;
	private int mMinute;
	private int mSecond;
	private TextView tv_delaytime;
	private RadioButton checkBox1;
	private RadioButton checkBox2;
	private RadioButton checkBox3;
	private RadioButton checkBox4;
	private RadioButton checkBox5;
	private RadioButton checkBox6;
	private RadioButton checkBox7;
	private RelativeLayout re_tiemr;
	private Button bt_login;
	private String date;
	private NumberPicker mMinuteSpinner;
	private NumberPicker mSecondSpinner;
	private Handler mHandler = new Handler();
	String month1;
	String year1;
	String shi1, shi2;
	String fen1, fen2, miao1, miao2;
	int time=0;
	String deltime;
	private String stroutletId;// 情景ID
	/**
	 * Seven reminder labels, from on time up to one day early. showAlarmDialog lists them, and
	 * getAlarmTiqian maps each one to a number of seconds by matching this exact text.
	 */
	private static String remind[] = { "准时提醒", "提前5分钟", "提前10分钟", "提前30分钟",
			"提前1个小时", "提前2个小时", "提前1天" };
	/**
	 * Holds the dialog's selected index. It starts at 0, so the first reminder is checked the
	 * first time the dialog opens.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	String date1;
	String Delaytime, Delaytimeto, nowtime;
	/**
	 * updateDateTime writes the label only while this is 0.
	 */
	private int flagopenorclose = 0;// 开关标志
	private String conItemState;
	private Vibrator vibrator;
	/**
	 * Vibration pattern of a 0 ms wait then a 30 ms buzz. With repeat index -1 it plays once per
	 * picker change.
	 */
	long[] pattern = { 0, 30 }; // 停止 开启
	private String scenePositon;// 情景控件位置
	/**
	 * Set to 1 by strtostr when time is still left, then consumed and reset by strDelaydatapoint.
	 */
	int flagjx = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_delaytimer_setting);

		////// 获得系统的时间，，单位都是24小时， 但是如果是c的话得到的就是12小时，
		mDate = Calendar.getInstance();
		mYear = mDate.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH is zero-based, which is why updateDateTime adds 1 before formatting.
		mMonth = mDate.get(Calendar.MONTH);// 获取当前月份
		mDay = mDate.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);
		mSecond = mDate.get(Calendar.SECOND);

		
		
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np2);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		// Defaults to 2 minutes, so a new screen first shows "02分00秒".
		mMinuteSpinner.setValue(2);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);

		mSecondSpinner = (NumberPicker) findViewById(R.id.np3);
		mSecondSpinner.setMaxValue(59);
		mSecondSpinner.setMinValue(0);
		mSecondSpinner.setValue(0);
		mSecondSpinner.setOnValueChangedListener(mOnSecondChangedListener);

		tv_delaytime = (TextView) findViewById(R.id.tv_delaytime);
		re_tiemr = (RelativeLayout) findViewById(R.id.rl_timer);
		re_tiemr.setVisibility(View.VISIBLE);

		checkBox1 = (RadioButton) findViewById(R.id.radioButton1);
		checkBox2 = (RadioButton) findViewById(R.id.radioButton2);
		checkBox3 = (RadioButton) findViewById(R.id.radioButton3);
		checkBox4 = (RadioButton) findViewById(R.id.radioButton4);
		checkBox5 = (RadioButton) findViewById(R.id.radioButton5);
		checkBox6 = (RadioButton) findViewById(R.id.radioButton6);
		checkBox7 = (RadioButton) findViewById(R.id.radioButton7);
		checkBox1.setOnCheckedChangeListener(this);
		checkBox2.setOnCheckedChangeListener(this);
		checkBox3.setOnCheckedChangeListener(this);
		checkBox4.setOnCheckedChangeListener(this);
		checkBox5.setOnCheckedChangeListener(this);
		checkBox6.setOnCheckedChangeListener(this);
		checkBox7.setOnCheckedChangeListener(this);

		bt_login = (Button) findViewById(R.id.bt_login);


		vibrator = (Vibrator) getSystemService(com.example.homeiot.scene.DelayTimerSettingActivity.this.VIBRATOR_SERVICE);
		// Must run after the pickers and tv_delaytime are found, because it reads the pickers and
		// writes the label.
		updateDateTime();
		
		Intent intent=getIntent();
		scenePositon=intent.getStringExtra("position");
		conItemState=intent.getStringExtra("conItemState");
		To.tos2(getApplicationContext(), "scenePositon"+":"+scenePositon+" "+ "conItemState"+":"+conItemState);

		// Expects the conItemState extra to be present. A value of one character or less leaves
		// the picker-derived label in place.
		if(conItemState.length()>1)
		{
			tv_delaytime.setText(conItemState);
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (checkBox1.isChecked()) {
			tv_delaytime.setText("30秒");
		} else if (checkBox2.isChecked()) {
			tv_delaytime.setText("01分钟");
		} else if (checkBox3.isChecked()) {
			tv_delaytime.setText("05分钟");
		} else if (checkBox4.isChecked()) {
			tv_delaytime.setText("10分钟");
		} else if (checkBox5.isChecked()) {
			tv_delaytime.setText("15分钟");
		} else if (checkBox6.isChecked()) {
			tv_delaytime.setText("30分钟");
		} else if (checkBox7.isChecked()) {
			tv_delaytime.setText("60分钟");
		}

	}

	/**
	 * Reads the picker values and, while flagopenorclose is 0, writes them as zero-padded text.
	 * For example, minute 2 and second 5 give "02分05秒". It also rebuilds the date field from the
	 * Calendar date.
	 */
	public void updateDateTime() {
		mYear = mDate.get(Calendar.YEAR); // 获取当前年份
		mMonth = mDate.get(Calendar.MONTH);// 获取当前月份
		mDay = mDate.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		// 得到分、秒
		mMinute = mMinuteSpinner.getValue();
		mSecond = mSecondSpinner.getValue();

		date = mYear + "-" + getDateFormat(mMonth + 1) + "-"
				+ getDateFormat(mDay) + " " + getDateFormat(mMinute) + ":00";

		if (flagopenorclose == 0)// 如果是为开启则设置
		{
			tv_delaytime.setText(getDateFormat(mMinute) + "分"
					+ getDateFormat(mSecond) + "秒");
		}
	}


	/**
	 * Pads values below 10 with one leading zero, so 7 becomes "07" while 12 stays "12".
	 */
	public String getDateFormat(int time) {
		String date = new StringBuilder().append(time).toString();
		if (time < 10)
			date = "0" + date;
		return date;
	}

	/**
	 * 定义分钟 按钮触发事件
	 */
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		// Re-reads the picker, buzzes once, then rebuilds the label. The second listener below
		// does the same for seconds.
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			mMinute = mMinuteSpinner.getValue();
			vibrator.vibrate(pattern, -1);
			updateDateTime();
		}
	};

	/**
	 * 定义秒 按钮触发事件
	 */
	private NumberPicker.OnValueChangeListener mOnSecondChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			mSecond = mSecondSpinner.getValue();
			vibrator.vibrate(pattern, -1);
			updateDateTime();
		}
	};

	/**
	 * 提前多长时间报警
	 */
	private void showAlarmDialog() {
		final AlertDialog ad = new AlertDialog.Builder(
				com.example.homeiot.scene.DelayTimerSettingActivity.this)
				.setTitle("选择提醒时间")
				.setSingleChoiceItems(remind, radioOnClick.getIndex(),
						radioOnClick).create();
		ad.getListView();
		ad.show();
	}

	/**
	 *
	 * 方法描述：计算当前时间与事件时间的差值
	 *
	 * @param data
	 *            ，事件时间日期，格式为yyyy-MM-dd HH:mm:ss
	 * @return 当前时间与事件时间的日期差，单位为秒
	 */
	public static int getTimeInterval(String data) {
		SimpleDateFormat myFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// 形式一定要统一
		int second = 0;
		try {
			Date curtime = new Date(System.currentTimeMillis());// 获取当前时间
			Date begintime = myFormatter.parse(data);
			second = (int) ((begintime.getTime() - curtime.getTime()) / (1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return second;
	}

	/**
	 * Remembers the index picked in the reminder dialog so the next showAlarmDialog opens with it
	 * checked.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {

		private int index; // 这里保存的是列表的序号

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		// 重写这个函数时，i表示选中的索引，把它保存到index中。
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			setIndex(i);
			dialogInterface.dismiss();// 取消对话框
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("--onRestart 方法->>");
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("DelayTimerSttingActivity--onStop 方法->>");
		// Clears the time flag whenever the screen stops being visible.
		time=0;
	}


	/**
	 *
	 * 方法描述：获取选择的提前多长时间报警
	 *
	 * @param ：提醒内容
	 * @return 秒数
	 */
	public int getAlarmTiqian(String content) {
		int second;
		if (content.equals(remind[0])) {// "准时提醒"
			second = 0;
		} else if (content.equals(remind[1])) {// "提前5分钟"
			second = 5 * 60;
		} else if (content.equals(remind[2])) {// "提前10分钟"
			second = 10 * 60;
		} else if (content.equals(remind[3])) {// "提前30分钟"
			second = 30 * 60;
		} else if (content.equals(remind[4])) {// "提前1个小时"
			second = 60 * 60;
		} else if (content.equals(remind[5])) {// "提前2个小时"
			second = 2 * 60 * 60;
		} else {// "提前1天"
			second = 24 * 60 * 60;
		}
		return second;
	}


	/**
	 *
	 * 方法描述：获得距离现在的时间, 结果精确到秒
	 *
	 * @param second
	 * @return(s秒)0天0小时0分0秒
	 */
	public static String getInterval(int second) {
		String interval = "";
		if (second >= 0) {
			long day = second / (24 * 60 * 60);
			long hour = (second % (24 * 60 * 60)) / 3600;
			long minute = (second % 3600) / 60;
			long s = second % 60;
			interval = " 距离现在还有：" + day + "天" + hour + "小时" + minute + "分" + s + "秒";
		} else {
			interval = "已过期";
		}
		return interval;
	}

	/**
	 * Sends back the label text exactly as displayed, whether it came from the pickers, a preset
	 * or conItemState.
	 */
	public void login(View v) {
		Delaytime = tv_delaytime.getText().toString();
				To.tos2(this.getApplicationContext(), "Delaytime"+":"+Delaytime);
				Intent intent = new Intent();
				intent.putExtra("Delaytime", Delaytime);
				intent.putExtra("scenePositon", scenePositon);
				setResult(1001, intent);
				finish();
	}

	// 处理0
	public String strtostr(String Timedelay) {
		String sttime = null;
		int miaoshu = getTimeInterval(Timedelay.substring(2, 21));// 当前时间到定时时间差 s 秒
		if (miaoshu < 1) {
			sttime = Timedelay.substring(0, 2) + "000000";
		} else {
			int H = (miaoshu % (24 * 60 * 60)) / 3600;
			int M = (miaoshu % 3600) / 60;
			int S = miaoshu % 60;
			flagjx = 1;
			sttime = Timedelay.substring(0, 2) + getDateFormat(H)
					+ getDateFormat(M) + getDateFormat(S);

		}
		return sttime;
	}

	// 产生新的数据流名称
	public String newdatastreamname(String datastreamID2) {
		// Parses everything from index 10 on as an int and adds 1, so "shujiliuID7" becomes
		// "shujiliuID8". A non-numeric tail throws NumberFormatException.
		int nummm1 = Integer.parseInt(datastreamID2.substring(10));
		int nummm2 = nummm1 + 1;
		String name = "shujiliuID" + nummm2;
		return name;
	}

	/************** String 放回控件数据事件 ********************/
	public void strDelaydatapoint(String strtimerdatapoint) {
		log("将字符串转换为 控件数据");
		Delaytime = null;
		if (strtimerdatapoint.substring(2, 4).equals("00")) {
			Delaytime = "00" + "时";
		} else {
			Delaytime = strtimerdatapoint.substring(2, 4) + "时";
		}

		if (strtimerdatapoint.substring(4, 6).equals("00")) {
			Delaytime = Delaytime + "00" + "分";
		} else {
			Delaytime = Delaytime
					+ strtimerdatapoint.substring(4, 6) + "分";
		}
		if (strtimerdatapoint.substring(6, 8).equals("00")) {
			Delaytime = Delaytime + "00" + "秒";
		} else {
			Delaytime = Delaytime
					+ strtimerdatapoint.substring(6, 8) + "秒";
		}
		log("Delaytime:"+Delaytime);
		tv_delaytime.setText(Delaytime);

		// When strtostr found time left, this sets time to 1 and hides the confirm button, so
		// login can no longer be tapped.
		if (flagjx == 1) {
			flagjx = 0;
			time = 1;
			bt_login.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes without calling setResult, so the caller receives no delay.
	 */
	public void back(View v) {
		time=0;
		finish();
	}


	
	/**
	 * Shows a short toast and echoes the same text to standard output.
	 */
	public void tos(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
		System.out.println("log: " + txt);
	}

	public static void log(Object msg) {
		System.out.println(msg);
	}


}
