/*
 * Lets the user pick a delay for one outlet, sends it to a server as a countdown, and shows the
 * countdown ticking on screen. onCreate reads the token and device id and asks the server for any
 * running countdown. The pickers and radio buttons write a label into tv_delaytime, and login
 * parses that label into seconds with Second and posts a start or stop request. A TimeCount thread
 * decrements the shared Delaytimeint each second and posts daojishiUI to the main thread. The
 * field time is the shared run flag, and countGen keeps only the newest ticker alive.
 */
package com.example.homeiot.outlet;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayTimerSettingActivity extends Activity implements OnCheckedChangeListener{

    /**
     * Main-thread handler that TimeCount uses to post each per-second label update back to the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Run flag shared with the TimeCount thread: 1 while a countdown ticks, 0 when stopped;
     * setting it to 0 ends the loop after its current sleep.
     */
    int time=0;  
    /**
     * Generation counter: each new TimeCount takes the next value, so an older thread sees a
     * mismatch and exits instead of ticking alongside the new one.
     */
    private volatile int countGen=0;
    private boolean countingAtStop;
    /**
     * SystemClock.elapsedRealtime() in milliseconds at onStop, used by onRestart to subtract the
     * time spent away.
     */
    private long stopTime;
	/**
	 * Holds the index chosen in a single-choice dialog, starting at 0.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	private int flagopenorclose=0;
	private Button bt_login;
	String Delaytime="";
	/**
	 * Remaining countdown in seconds; set by login, by the server's "rest" value, or by onRestart,
	 * and decremented by TimeCount.
	 */
	int Delaytimeint;
	private String stroutletId;
    private TextView tv_delaytime,tv_open;
    private RadioButton checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6,checkBox7;
   private LinearLayout re_tiemr;
    private CheckBox cb_open;
    int flagjx=0;
    String date1, deltime, fen1, fen2, miao1, miao2, month1, nowtime, shi1, shi2, year1;
  
    private PopupWindow mPopupWindow;
    private View popupView;
    private String token;
    
    private Calendar mDate;
    private NumberPicker mHourSpinner;
    private NumberPicker mMinuteSpinner;
    private NumberPicker mSecondSpinner;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mMonth;
    private int mYear;
    private int mSecond;
    
	
	/**
	 * Reminder labels in the order getAlarmTiqian matches them against.
	 */
	private static String remind[]=new String[]{"准时提醒","提前5分钟","提前10分钟","提前30分钟","提前1个小时","提前2个小时","提前1天"};   
	private String date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_outlet_delaytimer_setting);
		
		mDate = Calendar.getInstance();
		mYear = mDate.get(Calendar.YEAR);
		mMonth = mDate.get(Calendar.MONTH);
		mDay = mDate.get(Calendar.DAY_OF_MONTH);
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);
		mSecond = mDate.get(Calendar.SECOND);

		mHourSpinner = (NumberPicker) findViewById(R.id.np1);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setValue(0);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np2);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		// With hours 0, minutes 2 and seconds 0, the first updateDateTime call shows "00时02分00秒",
		// which Second later reads as 120 seconds.
		mMinuteSpinner.setValue(2);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		mSecondSpinner = (NumberPicker) findViewById(R.id.np3);
		mSecondSpinner.setMaxValue(59);
		mSecondSpinner.setMinValue(0);
		mSecondSpinner.setValue(0);
		mSecondSpinner.setOnValueChangedListener(mOnSecondChangedListener);
        tv_delaytime=(TextView) findViewById(R.id.tv_delaytime);
        tv_open=(TextView) findViewById(R.id.tv_open);;
        re_tiemr=(LinearLayout) findViewById(R.id.re_tiemr);
       
        
        checkBox1 = (RadioButton) findViewById(R.id.radioButton1);
        checkBox2 = (RadioButton)findViewById(R.id.radioButton2);
        checkBox3 = (RadioButton)findViewById(R.id.radioButton3);
        checkBox4 = (RadioButton)findViewById(R.id.radioButton4);
        checkBox5 = (RadioButton)findViewById(R.id.radioButton5);
        checkBox6 = (RadioButton)findViewById(R.id.radioButton6);
        checkBox7 = (RadioButton)findViewById(R.id.radioButton7);
        
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
        checkBox6.setOnCheckedChangeListener(this);
        checkBox7.setOnCheckedChangeListener(this);
        
        cb_open=(CheckBox) findViewById(R.id.cb_open);
        cb_open.setChecked(true);
        cb_open.setOnCheckedChangeListener(this);
        bt_login=(Button) findViewById(R.id.bt_login);
        // The stored token goes into the "token" header of every request below; it falls back to
        // the empty string when nothing is stored.
        token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
 
		// Focusable wait popup, shown while a set or stop request is in flight and dismissed in
		// both callbacks.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
  
        stroutletId= getIntent().getStringExtra("deviceId");
        log("DelayTimerSettingActivity stroutletId:"+stroutletId);
        // Asynchronous: the reply may start ticking and lock the controls after onCreate has
        // already returned.
        getDelayTimerHttp(stroutletId);
        
        // Runs after the pickers get their defaults, so the label starts from the picker values.
        updateDateTime();
    }

	/**
	 * Locks the controls while a countdown runs and hides the picker area. Unchecking the radio
	 * buttons fires onCheckedChanged, which leaves tv_delaytime as it is once none is checked.
	 */
	public void controloff() {
		cb_open.setEnabled(false);
		checkBox1.setEnabled(false);
		checkBox2.setEnabled(false);
		checkBox3.setEnabled(false);
		checkBox4.setEnabled(false);
		checkBox5.setEnabled(false);
		checkBox6.setEnabled(false);
		checkBox7.setEnabled(false);
		checkBox1.setChecked(false);
		checkBox2.setChecked(false);
		checkBox3.setChecked(false);
		checkBox4.setChecked(false);
		checkBox5.setChecked(false);
		checkBox6.setChecked(false);
		checkBox7.setChecked(false);
		re_tiemr.setVisibility(View.INVISIBLE);
	}
	/**
	 * Re-enables the controls and shows the picker area again; it does not restore any radio
	 * button's checked state.
	 */
	public void controlon() {
		cb_open.setEnabled(true);
		checkBox1.setEnabled(true);
		checkBox2.setEnabled(true);
		checkBox3.setEnabled(true);
		checkBox4.setEnabled(true);
		checkBox5.setEnabled(true);
		checkBox6.setEnabled(true);
		checkBox7.setEnabled(true);
		re_tiemr.setVisibility(View.VISIBLE);
	}
    /**
     * Shared listener for cb_open and all seven radio buttons; it redraws both labels from the
     * current checked states rather than from buttonView. The first checked radio button in order
     * 1 to 7 sets the preset label, and if none is checked the label keeps its current text.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (cb_open.isChecked()) {
			tv_open.setText("开启插座");
		} else {
			tv_open.setText("关闭插座");
		}
		if (checkBox1.isChecked()) {
			tv_delaytime.setText("       30秒");
		}else if (checkBox2.isChecked()) {
			tv_delaytime.setText("    01分钟");
		}else if (checkBox3.isChecked()) {
			tv_delaytime.setText("    05分钟");
		}else if (checkBox4.isChecked()) {
			tv_delaytime.setText("    10分钟");
		}else if (checkBox5.isChecked()) {
			tv_delaytime.setText("    15分钟");
		}else if (checkBox6.isChecked()) {
			tv_delaytime.setText("    30分钟");
		}else if (checkBox7.isChecked()) {
			tv_delaytime.setText("    60分钟");
		}
	}
	
	
	
	/**
	 * Reads the date from mDate but takes the time from the pickers. The date string always ends
	 * in ":00", so the picked seconds appear only in the label.
	 */
	public void updateDateTime() {
		mYear = mDate.get(Calendar.YEAR);
		mMonth = mDate.get(Calendar.MONTH);
		mDay = mDate.get(Calendar.DAY_OF_MONTH);
		mHour = mHourSpinner.getValue();
		mMinute = mMinuteSpinner.getValue();
		mSecond = mSecondSpinner.getValue();
		date = new StringBuilder()
				.append(mYear).append("-")
				.append(getDateFormat(mMonth + 1)).append("-")
				.append(getDateFormat(mDay)).append(" ")
				.append(getDateFormat(mHour)).append(":")
				.append(getDateFormat(mMinute)).append(":")
				.append("00").toString();
		// The label is rewritten only while flagopenorclose is 0; otherwise only the date string
		// changes.
		if (flagopenorclose==0) {
			tv_delaytime.setText(new StringBuilder()
					.append(getDateFormat(mHour)).append("时")
					.append(getDateFormat(mMinute)).append("分")
					.append(getDateFormat(mSecond)).append("秒").toString());
		}
	}

	/**
	 * The three picker listeners copy their picker's value and rebuild the label through
	 * updateDateTime.
	 */
	private OnValueChangeListener mOnHourChangedListener = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
			updateDateTime();
		}
	};
	private OnValueChangeListener mOnMinuteChangedListener = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMinute = mMinuteSpinner.getValue();
			updateDateTime();
		}
	};
	private OnValueChangeListener mOnSecondChangedListener = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mSecond = mSecondSpinner.getValue();
			updateDateTime();
		}
	};

	/**
	 * Pads single digits to two, for example 7 becomes "07", while 10 and above stay as they are.
	 * This keeps the label at the fixed width that Second slices.
	 */
	public String getDateFormat(int time) {
		String date = new StringBuilder().append(time).toString();
		if (time < 10) {
			date = "0" + date;
		}
		return date;
	}
	/**
	 * Starts local ticking from the current Delaytimeint without sending anything to the server.
	 */
	public void test(View view) {
		log("测试按钮");
		time=1;
		new Thread(new TimeCount()).start();
		
	}
	/**
	 * Converts a delay label into seconds, choosing the format by string length. Eight characters
	 * is a minute preset, nine is the picker form "HH时MM分SS秒", and ten is the 30-second preset.
	 * Unknown text yields 0. It first redraws tv_delaytime from the radio buttons, but it parses
	 * the argument it was given, not the redrawn label.
	 */
	public int Second(String Delaytime) {
		int intTime = 0;
		if (checkBox1.isChecked()) {
			tv_delaytime.setText("       30秒");
		} else if (checkBox2.isChecked()) {
			tv_delaytime.setText("    01分钟");
		} else if (checkBox3.isChecked()) {
			tv_delaytime.setText("    05分钟");
		} else if (checkBox4.isChecked()) {
			tv_delaytime.setText("    10分钟");
		} else if (checkBox5.isChecked()) {
			tv_delaytime.setText("    15分钟");
		} else if (checkBox6.isChecked()) {
			tv_delaytime.setText("    30分钟");
		} else if (checkBox7.isChecked()) {
			tv_delaytime.setText("    60分钟");
		}
		if (Delaytime.length() == 8) {
			if (Delaytime.equals("    01分钟")) {
				intTime = 60;
			} else if (Delaytime.equals("    05分钟")) {
				intTime = 60 * 5;
			} else if (Delaytime.equals("    10分钟")) {
				intTime = 60 * 10;
			} else if (Delaytime.equals("    15分钟")) {
				intTime = 60 * 15;
			} else if (Delaytime.equals("    30分钟")) {
				intTime = 60 * 30;
			} else if (Delaytime.equals("    60分钟")) {
				intTime = 60 * 60;
			}
		} else if (Delaytime.length() == 9) {
			int time1 = To.strNumToIntNum(Delaytime.substring(0, 2));
			int time2 = To.strNumToIntNum(Delaytime.substring(3, 5));
			int time3 = To.strNumToIntNum(Delaytime.substring(6, 8));
			intTime = time1 * 3600 + time2 * 60 + time3;
		} else if (Delaytime.length() == 10) {
			if (Delaytime.equals("       30秒")) {
				intTime = 30;
			}
		}

		To.log("秒数：" + intTime);
		return intTime;
	}

    /**
     * Returns the whole seconds from now until a "yyyy-MM-dd HH:mm:ss" time. The result is
     * negative for past times and 0 when parsing fails.
     */
    public static int getTimeInterval(String data) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int res=0;
        try {
            Date currentTime = new Date();
            Date beginTime = dateFormat.parse(data);
            // Both values are milliseconds since the epoch; dividing by 1000 truncates toward
            // zero.
            long interval = beginTime.getTime() - currentTime.getTime();
            res=(int) (interval/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }
  
	@Override
	protected void onRestart() {  
	    super.onRestart();  
	    log("--onRestart 方法->>");
	    if (countingAtStop) {
	    	countingAtStop=false;
	    	// Subtracts the whole seconds spent stopped, with at least 1 left. For example, 100
	    	// left and 30.4 s away gives 70; 200 s away gives 1, so the new ticker reaches 0 on
	    	// its first pass and finishes.
	    	Delaytimeint=Math.max(1, Delaytimeint-(int)((SystemClock.elapsedRealtime()-stopTime)/1000));
	    	time=1;
	    	new Thread(new TimeCount()).start();
	    }
	}  
	
	@Override
	protected void onStop() {
		super.onStop();
		log("DelayTimerSttingActivity--onStop 方法->>");
		// Stops the TimeCount loop when the screen is no longer visible. onRestart resumes the
		// loop, allowing for the time spent away.
		countingAtStop = time==1;
		stopTime=SystemClock.elapsedRealtime();
		time=0;
	}

	/**
	 * Maps a reminder label to seconds of advance notice. The last label and any unmatched text,
	 * null excepted, give 24*3600 = 86400.
	 */
	public int getAlarmTiqian(String tiqian) {
		int time;
		if (tiqian.equals(remind[0])) {
			time = 0;
		} else if (tiqian.equals(remind[1])) {
			time = 300;
		} else if (tiqian.equals(remind[2])) {
			time = 600;
		} else if (tiqian.equals(remind[3])) {
			time = 1800;
		} else if (tiqian.equals(remind[4])) {
			time = 3600;
		} else if (tiqian.equals(remind[5])) {
			time = 7200;
		} else {
			time = 24 * 3600;
		}
		return time;
	}
	
	/**
	 * Formats seconds as days, hours, minutes and seconds; negative input gives the expired text.
	 */
	public static  String getInterval(int time) {
        long day,hour,minute,second;
        String txt;
        if (time >= 0) {
            // Worked example: 90061 gives 1 day, 1 hour (3661/3600), 1 minute (61/60) and 1
            // second.
            day = time / (24*3600);
            hour = (time % (24*3600)) / 3600;
            minute = (time % 3600) / 60;
            second = time % 60;
            txt = " 距离现在还有：" + day + "天" + hour + "小时" + minute + "分" + second + "秒";
        } else {
            txt = "已过期";
        }
        return txt;
    }
	
	/**
	 * Button handler with three outcomes: no time set, start when idle, or stop when running. The
	 * label text is converted to seconds before the branch, so a start sends what the label showed
	 * at the moment of the click.
	 */
	public void login(View view) {
		 Delaytime = tv_delaytime.getText().toString();
		 To.log("Delaytime:" + Delaytime );
		 Delaytimeint = Second(Delaytime);
		if (Delaytime.equals("00时00分00秒")) {
			tos("未设置时间！");
		} else if(time==0){
			bt_login.setVisibility(View.INVISIBLE);
			controloff();
			// 开启倒计时
			int status;
			if (cb_open.isChecked()) {
				status=1;
			}else{
				status=0;
			}
			To.log("stroutletId:"+stroutletId+" Delaytimeint:"+Delaytimeint+" status:"+status);
			setDelayTimerHttp(stroutletId, Delaytimeint,status,token);
		} else if (time == 1) {
			time = 0;
			tos("已暂停倒计时");
			bt_login.setVisibility(View.VISIBLE);
			bt_login.setText("启动倒计时");
			controlon();
			// 停止倒计时
			int status;
			if (cb_open.isChecked()) {
				status=1;
			}else{
				status=0;
			}
			setposeDelayTimerHttp(stroutletId,0,status,token);
		}
	}

	/**
	 * Splits the remaining seconds into hours, minutes and seconds for the label, for example 3723
	 * gives 01时02分03秒. At 0 or below it clears time, so the ticker exits after its current sleep.
	 */
	public void daojishiUI(int timeint) {
		int shiint=timeint/3600;
		int fenint=(timeint-shiint*3600)/60;
		int miaoint=timeint-shiint*3600-fenint*60;
		To.log("timeint:"+timeint+" 时间："+getDateFormat(shiint)+"时"+getDateFormat(fenint)+"分"+getDateFormat(miaoint)+"秒");
		tv_delaytime.setText(new StringBuilder()
				.append(getDateFormat(shiint)).append("时")
				.append(getDateFormat(fenint)).append("分")
				.append(getDateFormat(miaoint)).append("秒").toString());
		if (timeint<1) {
			time=0;
			tos("计时已完成！");
			controlon();
			bt_login.setText("启动倒计时");
		} 
	}

    
  		// Counts Delaytimeint down once per second while time > 0
  		class TimeCount implements Runnable {
  			/**
  			 * Taken when the object is built, not when run() starts; starting a thread with a
  			 * newer TimeCount retires every older one.
  			 */
  			private final int gen = ++countGen;
  			@Override
  			public void run() {
  				// Decrements first and then posts, so the label shows one second less right away.
  				// Each posted Runnable reads Delaytimeint when it runs, not when it was posted.
  				while (time > 0 && gen == countGen) {
  	                Delaytimeint--;
  	                mHandler.post(new Runnable() {
  	                    @Override
  	                    public void run() {
  	                    	daojishiUI(Delaytimeint);
  	                    }
  	                });
  	                try {
  	                    Thread.sleep(1000); 
  	                } catch (InterruptedException e) {
  	                    e.printStackTrace();
  	                }
  	            }
  	            mHandler.post(new Runnable() {
  	                @Override
  	                public void run() {
  	                }
  	            });
  			}
  			}

	/**
	 * Dialog listener that records the chosen item's index and closes the dialog.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);
			dialog.dismiss();
		}
	}

			
	 /**
	  * Main-thread handler keyed on msg.what: 0 and 1 only log, 2 restores the idle controls after
	  * a failed request, and 3 applies the running or paused state.
	  */
	 Handler mHandler2 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {
					log("新加延时数据流成功");
				} else if (msg.what == 1) {
					log("新加延时数据流不成功！");
				} else if(msg.what==2){
					// Code 2 uses time to tell which request failed; a running ticker is stopped
					// before the controls unlock.
					bt_login.setVisibility(View.VISIBLE);
					if (time==0) {
						tos("倒计时暂停未成功,请检查网络！");
						bt_login.setText("暂停倒计时");
						bt_login.setVisibility(View.VISIBLE);
						controlon();
					}else {
						time=0;
						tos("倒计时启动未成功,请检查网络！");
						bt_login.setText("启动倒计时");
						bt_login.setVisibility(View.VISIBLE);
						controlon();
					}
				}else if(msg.what==3){
					// Code 3 with time set starts a new ticker, which retires any older one
					// through countGen.
					if (time == 0) {
						tos("已暂停倒计时");
						bt_login.setVisibility(View.VISIBLE);
						bt_login.setText("启动倒计时");
						bt_login.setVisibility(View.VISIBLE);
						controlon();
					} else {
						tos("倒计时已开始");
						new Thread(new TimeCount()).start();
						bt_login.setVisibility(View.VISIBLE);
						bt_login.setText("暂停倒计时");
					}
				}
				
			}
		};
		/**
		 * Reads a packed state string of at least eight characters. Character 1 is "1" for on;
		 * characters 2-3, 4-5 and 6-7 are hours, minutes and seconds. For example "x1010203"
		 * checks cb_open and shows "01时02分03秒". A shorter string throws
		 * StringIndexOutOfBoundsException.
		 */
		public void strDelaydatapoint(String strtimerdatapoint) {
			log("将字符串转换为 控件数据");
		    if (strtimerdatapoint.substring(1, 2).equals("1")) {
		    	cb_open.setChecked(true);
		    }else{
		    	cb_open.setChecked(false);
		    }
		    Delaytime=null;
		    if (strtimerdatapoint.substring(2, 4).equals("00")) {
		    	Delaytime="00时";
			}else{
				Delaytime=strtimerdatapoint.substring(2, 4)+"时";
			}
		    if (strtimerdatapoint.substring(4, 6).equals("00")) {
		    	Delaytime=Delaytime+"00分";
			}else{
				Delaytime=Delaytime+strtimerdatapoint.substring(4, 6)+"分";
			}
		    if (strtimerdatapoint.substring(6, 8).equals("00")) {
		    	Delaytime=Delaytime+"00秒";
			}else{
				Delaytime=Delaytime+strtimerdatapoint.substring(6, 8)+"秒";
			}
		    
		    log("Delaytime:"+Delaytime);
		    tv_delaytime.setText(Delaytime);
			 // When flagjx is 1, the flag is consumed and the running state is applied through
			 // code 3 on mHandler2.
			 if (flagjx==1) {
				 flagjx=0;
				 time=1;
				 bt_login.setVisibility(View.INVISIBLE);
				 controloff();
				Message msg = new Message();
				msg.what = 3;
				mHandler2.sendMessage(msg);
			 }
		}
		
		/**
		 * Asks the server for this device's countdown. The reply holds code, msg and data, and
		 * data is itself a JSON string that is parsed a second time.
		 */
		public void getDelayTimerHttp(String deviceId) {
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("token", token);
			params.setContentType("application/x-www-form-urlencoded");
			try {
				// The device id is sent as the result of To.strNumToIntNum, in a form-encoded
				// body.
				StringEntity requestEntity = new StringEntity("device_id=" + To.strNumToIntNum(deviceId), "UTF-8");
				params.setBodyEntity(requestEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_get_count_down, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					To.log("获取延时:" + result);
					JSONObject codeObj = null;
					try {
						codeObj = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					String code=codeObj.optString("code");
					String msg=codeObj.optString("msg");
					// optString gives "" for a missing key, so a 200 reply without data fails the
					// second parse and is only logged.
					String data=codeObj.optString("data");
					if (code.equals("200")) {
						try {
							JSONObject dataObj=new JSONObject(data);
							// A missing "rest" reads as 0, and then no countdown is running.
							// Only value 0 unchecks cb_open; any other value leaves the
							// default checked state from onCreate.
							Delaytimeint=dataObj.optInt("rest");
							int value=dataObj.optInt("value");
							if (value==0) {
								cb_open.setChecked(false);
							}
							// A 200 response with time left starts local ticking from "rest" and
							// locks the controls.
							if (Delaytimeint <= 0) return; // 没有进行中的倒计时
							time=1;
							new Thread(new TimeCount()).start();
							bt_login.setVisibility(View.VISIBLE);
							bt_login.setText("暂停倒计时");
							controloff();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else{
						To.tos(getApplication(), "获取延时错误！" +msg);
						}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					To.tos(getApplication(), "获取延时网络失败");
				}
			});
		}
		
		// 设置插座定时
				public void setDelayTimerHttp(String deviceid, int time1, int status, String token) {
					// Shown before sending; every outcome below dismisses it.
					mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams("UTF-8");
					params.addHeader("token", token);
					params.setContentType("application/x-www-form-urlencoded");
					try {
						StringEntity requestEntity = new StringEntity("device_id=" + To.strNumToIntNum(deviceid) + "&time=" + time1 + "&status=" + status, "UTF-8");
						params.setBodyEntity(requestEntity);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_set_count_down, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							To.log("开始延时:" + result);
							mPopupWindow.dismiss();
							JSONObject codeObj = null;
							try {
								codeObj = new JSONObject(result);
								String code = codeObj.optString("code");
								String msg = codeObj.optString("msg");
								// On 200 the ticker counts down from the Delaytimeint that login
								// computed, and the running controls stay locked.
								if (code.equals("200")) {
									tos("倒计时已开始");
									controloff();
									time=1;
									new Thread(new TimeCount()).start();
									bt_login.setVisibility(View.VISIBLE);
									bt_login.setText("暂停倒计时");
								} else {
									To.tos(getApplicationContext(), "设置延时失败 " + msg);
									// A non-200 reply or unreadable JSON returns to idle, so the
									// user can try again.
									time=0;
									bt_login.setVisibility(View.VISIBLE);
									bt_login.setText("启动倒计时");
									controlon();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								time=0;
								bt_login.setVisibility(View.VISIBLE);
								bt_login.setText("启动倒计时");
								controlon();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							To.tos(getApplicationContext(), "设置延时网络失败");
							mPopupWindow.dismiss();
							time=0;
							bt_login.setVisibility(View.VISIBLE);
							bt_login.setText("启动倒计时");
							controlon();
						}
					});
				}
				
		// 停止插座定时
						public void setposeDelayTimerHttp(String deviceid, int time1, int status, String token) {
							// Called after login has already cleared time. Any failure below
							// restarts ticking from the current Delaytimeint, so the screen stays
							// consistent with a countdown the server may still be running.
							mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
							HttpUtils utils = new HttpUtils();
							RequestParams params = new RequestParams("UTF-8");
							params.addHeader("token", token);
							params.setContentType("application/x-www-form-urlencoded");
							try {
								StringEntity requestEntity = new StringEntity("device_id=" + To.strNumToIntNum(deviceid) + "&time=" + time1 + "&status=" + status, "UTF-8");
								params.setBodyEntity(requestEntity);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							utils.send(HttpMethod.POST, GlobalConstants.URL_outlet_set_count_down, params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									To.log("停止延时:" + result);
									mPopupWindow.dismiss();
									JSONObject codeObj = null;
									try {
										codeObj = new JSONObject(result);
										String code = codeObj.optString("code");
										String msg = codeObj.optString("msg");
										if (code.equals("200")) {
											tos("倒计时已结束");
											time=0;
											bt_login.setVisibility(View.VISIBLE);
											bt_login.setText("启动倒计时");
											controlon();
										} else {
											To.tos(getApplicationContext(), "停止延时失败" + msg);
											controloff();
											time=1;
											new Thread(new TimeCount()).start();
											bt_login.setVisibility(View.VISIBLE);
											bt_login.setText("暂停倒计时");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										controloff();
										time=1;
										new Thread(new TimeCount()).start();
										bt_login.setVisibility(View.VISIBLE);
										bt_login.setText("暂停倒计时");
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {
									To.tos(getApplicationContext(), "设置延时网络失败");
									mPopupWindow.dismiss();
									controloff();
									time=1;
									new Thread(new TimeCount()).start();
									bt_login.setVisibility(View.VISIBLE);
									bt_login.setText("暂停倒计时");
								}
							});
						}

		/**
		 * Clearing time first lets the worker thread leave its loop instead of ticking after the
		 * screen closes.
		 */
		public void back(View view) {
			time=0;
			finish();
		}
	/**
	 * Shows a short toast and also prints the text to standard output.
	 */
	public void tos(String data) {
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
		System.out.println("log: " + data);
	}

	public static void log(Object info) {
		System.out.println(info);
	}

}
