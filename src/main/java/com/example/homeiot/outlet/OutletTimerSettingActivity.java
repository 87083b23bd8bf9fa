/*
 * Lets the user create or edit a timed switching rule for one device and sends it to a server.
 * onCreate reads flag, deviceId and deviceType from the launching Intent. It fills the hour/minute
 * pickers, the on/off checkbox, the weekday checkboxes and, for type "26211", a level SeekBar,
 * using defaults in add mode or the timer, week and state extras in edit mode. On settingOnClick,
 * masterIFJson turns the shown time and chosen days into a condition array and masterTHENJson
 * turns the checkbox or SeekBar into an action array. addTimerHttp or editTimerHttp then posts
 * both with the stored token, and a "200" reply closes the screen with result 1001.
 */
package com.example.homeiot.outlet;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
添加定时
修改定时
  */
public class OutletTimerSettingActivity extends Activity {

    /**
     * Edit-mode time copied from the Intent; strdatapoint expects a two-digit hour at index 0–1
     * and a two-digit minute at index 3–4.
     */
    private String timer;
    /**
     * Edit-mode day text: its tail from index 3 is compared with "单次", otherwise each character
     * from index 2 on is matched to a weekday box.
     */
    private String week;
    /**
     * Server id of the timer being edited; editTimerHttp sends it parsed to an int.
     */
    private String timerId;
    /**
     * "add" or "edit"; settingOnClick treats anything other than "add" as an edit.
     */
    private String flag;
    /**
     * Sent as the icon field and as the action type; "26211" turns on the level SeekBar and the
     * level-based action.
     */
    private String deviceType;
    /**
     * Edit-mode action text: "定时开", "定时关", or for "26211" a longer text whose characters from
     * index 3 up to the last one hold a percentage.
     */
    private String state;

    private String listIdDatapoint;
    /**
     * Device id from the Intent; sent as device_id when adding and used in the DeviceDao lookup.
     */
    private String stroutletId;
    private String StrTimerDatapoint;

    private NumberPicker mHourSpinner; //默认设置一天当中的小时和分钟
    private NumberPicker mMinuteSpinner;
    /**
     * Read from PrefUtils in onCreate; masterId scopes the DeviceDao query and token goes into
     * every request header.
     */
    private String masterId;
    private String token;
    private TextView tv_open;
    private TextView tv_close;
    private LinearLayout ll_progress;
    private CheckBox cb_open;
    /**
     * Checked means "on": masterTHENJson then sends value 1, and its listener snaps the SeekBar to
     * 0 (on) or 100 (off).
     */
    private CheckBox cb_close;

    private CheckBox cb_week1;
    private CheckBox cb_week2;
    private CheckBox cb_week3;
    private CheckBox cb_week4;
    private CheckBox cb_week5;
    private CheckBox cb_week6;
    private CheckBox cb_week7;
    /**
     * Single-run option, kept exclusive with cb_week1–cb_week7 by the listeners in onCreate; it
     * adds nothing to datapointstr, so choosing it makes masterIFJson send a calendar date.
     */
    private CheckBox cb_week8;
    private String week1;
    private String week2;
    private String week3;
    private String week4;
    private String week5;
    private String week6;
    private String week7;

    private LinearLayout ly_tvclose;
    private LinearLayout ly_tvopen;
    private RelativeLayout re_tiemr;
    /**
     * Last time text read from tv_open by masterIFJson.
     */
    private String opentime;
    private String closetime;
    private String opentiemcb;
    private String closetimecb;
    /**
     * Full "yyyy-MM-dd HH:mm:00" text rebuilt by updateDateTime.
     */
    private String date;
    //进度条 调光
    SeekBar seekBar1;

    /**
     * SeekBar position scaled to 0–1000 (progress × 10); low values mean open, and masterTHENJson
     * sends 1000 minus this as the level.
     */
    private int progressNow;

    /**
     * Wait popup shown by settingOnClick and dismissed in every branch of the add and edit
     * callbacks.
     */
    private PopupWindow mPopupWindow;
    private View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_outlettimer_setting);
        // Snapshot of the moment the screen opened; it seeds the pickers and gives updateDateTime
        // its date part.
        mDate=Calendar.getInstance();
        mYear=mDate.get(Calendar.YEAR);
        mMonth=mDate.get(Calendar.MONTH);
        mDay=mDate.get(Calendar.DAY_OF_MONTH);
        mHour=mDate.get(Calendar.HOUR_OF_DAY);
        mMinute=mDate.get(Calendar.MINUTE);
        mHourSpinner=(NumberPicker) findViewById(R.id.np2);
        // The pickers hold 0–23 and 0–59, so getDateFormat always gets a non-negative value under
        // 100 from them.
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setValue(mHour);
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
        mMinuteSpinner = (NumberPicker) findViewById(R.id.np3);
        mMinuteSpinner.setMaxValue(59);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setValue(mMinute);
        mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
        tv_open = (TextView) findViewById(R.id.tv_open);
        tv_close = (TextView) findViewById(R.id.tv_close);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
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
        re_tiemr = (RelativeLayout) findViewById(R.id.re_tiemr);
        re_tiemr.setVisibility(View.VISIBLE);

        ly_tvopen = (LinearLayout) findViewById(R.id.ly_opentv);
        ly_tvclose = (LinearLayout) findViewById(R.id.ly_closetv);

        Intent intent = getIntent();
        stroutletId = intent.getStringExtra("deviceId");
        flag = intent.getStringExtra("flag");
        deviceType = intent.getStringExtra("deviceType");

        log("stroutletId:" + stroutletId + "listIdDatapoint:" + listIdDatapoint);

        // Empty string is the fallback when nothing is stored under these keys.
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // equals on deviceType and flag throws NullPointerException if the Intent lacks those
        // extras.
        if (deviceType.equals("26211")) {
            ll_progress.setVisibility(View.VISIBLE);
        } else {
            ll_progress.setVisibility(View.INVISIBLE);
        }
        // New timers start as "on" for every weekday; updateDateTime then writes the current
        // picker time into tv_open.
        if (flag.equals("add")) {
            log("添加新定时数据 初始化");
            cb_open.setChecked(true);
            cb_close.setChecked(true);
            cb_week1.setChecked(true);
            cb_week2.setChecked(true);
            cb_week3.setChecked(true);
            cb_week4.setChecked(true);
            cb_week5.setChecked(true);
            cb_week6.setChecked(true);
            cb_week7.setChecked(true);
            updateDateTime();
        } else if (flag.equals("edit")) {
            log("修改当前定时数据 初始化");
            // Edit mode takes the existing timer's fields from the Intent and strdatapoint maps
            // them back onto the controls.
            timerId = intent.getStringExtra("timerId");
            timer = intent.getStringExtra("timer");
            week = intent.getStringExtra("week");
            state = intent.getStringExtra("state");
            strdatapoint();
        }
        // CheckBox_open 选择
        cb_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // CheckBox_close 选择
        cb_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the SeekBar here also fires its onProgressChanged when the value
                // differs, which moves progressNow to 0 or 1000.
                if (isChecked) {
                    tos("开启");
                    tv_close.setText("开启");
                    seekBar1.setProgress(0);
                } else {
                    tos("关闭");
                    tv_close.setText("关闭");
                    seekBar1.setProgress(100);
                }
            }
        });
        // 进度条调节
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs 0–100 in the shown calls, so this gives 0–1000; progress 30 gives
                // 300.
                progressNow = progress * 10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //步进值 0~1000：小于90 开启；大于910 关闭；其余显示开启度
                if (progressNow < 90) {
                    cb_close.setChecked(true);
                    tv_close.setText("开启");
                } else if (progressNow > 910) {
                    cb_close.setChecked(false);
                    tv_close.setText("关闭");
                } else {
                    // Middle values show the open percentage: progressNow 300 gives (1000 − 300) /
                    // 10 = 70%.
                    tv_close.setText("开启度：" + (1000 - progressNow) / 10 + "%");
                }
            }
        });
        //定时星期
        cb_week1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Choosing any weekday clears the single-run box; unchecking a weekday changes
                // nothing else.
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_week8.setChecked(false);
                }
            }
        });
        cb_week8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition clears the weekdays; each setChecked(false) here
                // fires that box's listener, which ignores unchecks, so there is no loop.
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
     * Chooses which label updateDateTime writes the picker time into: 0 is tv_open, anything else
     * is tv_close.
     */
    private int flagopenorclose = 0;

    /**
     * Highlights the open-time label and routes later picker changes to tv_open.
     */
    public void onclick_open(View view) {
        tv_open.setTextColor(Color.BLUE);
        tv_close.setTextColor(Color.BLACK);
        re_tiemr.setVisibility(View.VISIBLE);
        flagopenorclose = 0;
    }

    /**
     * Called when the user changes the hour in the picker.
     */
    private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker
            .OnValueChangeListener() {
        // Reads the picker itself rather than newValue; both hold the same value here.
        public void onValueChange(NumberPicker view, int oldValue, int newValue) {
            mHour = mHourSpinner.getValue();
            updateDateTime();
        }
    };
    /**
     * Working copies of the date and time, refreshed by updateDateTime before each use.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new
            NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker view, int oldValue, int newValue) {
            mMinute = mMinuteSpinner.getValue();
            updateDateTime();
        }
    };
    private Calendar mDate;

    /**
     * Rebuilds date from mDate and the pickers, then writes "HH:mm" into the label chosen by
     * flagopenorclose.
     */
    public void updateDateTime() {
        mYear=mDate.get(Calendar.YEAR);
        mMonth=mDate.get(Calendar.MONTH);
        mDay=mDate.get(Calendar.DAY_OF_MONTH);
        mHour = mHourSpinner.getValue();
        mMinute = mMinuteSpinner.getValue();
        // Calendar.MONTH is zero-based, hence mMonth + 1; hour 7 and minute 5 give "… 07:05:00".
        date=new StringBuilder().append(mYear).append("-")
                .append(getDateFormat(mMonth+1)).append("-")
                .append(getDateFormat(mDay)).append(" ")
                .append(getDateFormat(mHour)).append(":")
                .append(getDateFormat(mMinute)).append(":00").toString();
        if (flagopenorclose == 0) {
            tv_open.setText(new StringBuilder().append(getDateFormat(mHour)).append(":")
                    .append(getDateFormat(mMinute)).toString());
        } else {
            tv_close.setText(new StringBuilder().append(getDateFormat(mHour)).append(":")
                    .append(getDateFormat(mMinute)).toString());
        }
    }

    /**
     * Pads to two digits: 5 → "05", 12 → "12".
     */
    public String getDateFormat(int time) {
        String date = new StringBuilder().append(time).toString();
        if (time < 10)
            date = "0" + date;
        return date;
    }
    /**
     * Maps the edit-mode extras onto the controls; it needs timer, week and state to be non-null
     * and long enough for the substrings below.
     */
    public void strdatapoint(){
        tv_open.setText(timer);
        // "08:30" sets the hour picker to 8 and the minute picker to 30.
        mHourSpinner.setValue(To.strNumToIntNum(timer.substring(0,2)));
        mMinuteSpinner.setValue(To.strNumToIntNum(timer.substring(3,5)));
        To.log("H:" + timer.substring(0,2));
        To.log("M:" + timer.substring(3,5));
        // The "26211" type restores the SeekBar and progressNow directly, because the SeekBar
        // listener is not attached yet.
        if (deviceType.equals("26211")) {
            if (state.equals("定时开")) {
                cb_close.setChecked(true);
                tv_close.setText("开启");
                seekBar1.setProgress(0);
            } else if (state.equals("定时关")) {
                cb_close.setChecked(false);
                tv_close.setText("关闭");
                progressNow = 1000;
                seekBar1.setProgress(100);
            } else if (state.length() > 4) {
                // A state whose characters from index 3 up to the last one read "40" gives
                // tempProgress 400 and progressNow 600. That puts the bar at 60 and shows 40%, and
                // cb_close stays unchecked because 400 is not above 500.
                int tempProgress = To.strNumToIntNum(state.substring(3, state.length() - 1)) * 10;// 转换成 1000步进值
                To.log("state:" + state + " xx:" + state.substring(3, state.length() - 1));
                progressNow = 1000 - tempProgress;
                if (tempProgress > 500) {
                    cb_close.setChecked(true);
                } else {
                    cb_close.setChecked(false);
                }
                tv_close.setText("开启度：" + tempProgress / 10 + "%");
                seekBar1.setProgress(progressNow / 10);
            }
        } else {
            // For other types anything other than "定时开" is shown as off.
            if (state.equals("定时开")) {
                cb_close.setChecked(true);
                tv_close.setText("开启");
            } else {
                cb_close.setChecked(false);
                tv_close.setText("关闭");
            }
        }
        // The single-run text leaves every weekday unchecked and checks only cb_week8.
        if (week.substring(3,week.length()).equals("单次")){
            cb_week8.setChecked(true);
        }else {
            // Each character from index 2 is tested on its own, so a tail holding "一" and "五"
            // checks cb_week1 and cb_week5; unmatched characters are skipped.
            for (int i = 2; i < week.length(); i++) {
                String w = week.substring(i, i + 1);
                To.log("w:" + w);

                if (w.endsWith("日")) {
                    cb_week7.setChecked(true);
                } else if (w.endsWith("一")) {
                    cb_week1.setChecked(true);
                }
                if (w.endsWith("二")) {
                    cb_week2.setChecked(true);
                }
                if (w.endsWith("三")) {
                    cb_week3.setChecked(true);
                }
                if (w.endsWith("四")) {
                    cb_week4.setChecked(true);
                }
                if (w.endsWith("五")) {
                    cb_week5.setChecked(true);
                }
                if (w.endsWith("六")) {
                    cb_week6.setChecked(true);
                }

            }
        }
    }
    // 设置定时
    public void settingOnClick(View view) throws JSONException {
        // The popup blocks the screen until the request callback dismisses it; both JSON builders
        // run before the request and can throw JSONException.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        //提交时间日期
        if (flag.equals("add")) {
            log("添加新定时数据");
            // deviceType is passed as the icon argument, and the timer is always sent enabled (1).
            addTimerHttp(stroutletId, deviceType, masterIFJson(), masterTHENJson(), 1);
        } else {
            log("修改当前定时数据");
            editTimerHttp(timerId, deviceType, masterIFJson(), masterTHENJson(), 1);
        }
    }

    /**
     * Builds the day code with Sunday as "0" first, then Monday–Saturday as "1"–"6": Sunday,
     * Monday and Wednesday give "013". No weekday gives "".
     */
    public String datapointstr() {
        String W = "";
        if (cb_week7.isChecked())  {  W="0";   }
        if (cb_week1.isChecked())   W=W+"1";
        if (cb_week2.isChecked())   W=W+"2";
        if (cb_week3.isChecked())   W=W+"3";
        if (cb_week4.isChecked())   W=W+"4";
        if (cb_week5.isChecked())   W=W+"5";
        if (cb_week6.isChecked())   W=W+"6";
        log("W:"+W);
        return W;
    }

    /*
    *设置IF条件*/
    public String masterIFJson() throws JSONException {
        // Produces a one-element condition array of type 33111 whose value holds h and mi plus
        // either w (weekdays) or y/mo/d (a single date).
        JSONArray arrayCons = new JSONArray();
        JSONObject jo = new JSONObject();
        // The time comes from the label, not the pickers, so it must be in "HH:mm" form.
        opentime = tv_open.getText().toString();
        String H = opentime.substring(0, 2);
        String MI = opentime.substring(3, 5);
        jo.put("type", 33111);
        JSONArray arrayvalue = new JSONArray();
        JSONObject jsonvalue = new JSONObject();
        jsonvalue.put("h", To.strNumToIntNum(H));
        jsonvalue.put("mi", To.strNumToIntNum(MI));
        // With no weekday chosen, the rule runs once: today if the time is still ahead, otherwise
        // tomorrow.
        if (datapointstr().equals("")){
            int year = To.strNumToIntNum(getTime.getNowTime("yyyy"));
            int month = To.strNumToIntNum(getTime.getNowTime("MM"));
            int day = To.strNumToIntNum(getTime.getNowTime("dd"));
            int hour = To.strNumToIntNum(getTime.getNowTime("HH"));
            int minute = To.strNumToIntNum(getTime.getNowTime("mm"));
            int DayCountOfThisMonth = getTime.getMaxDayByYearMonth(year, month);
            To.log("month:" + month + "day:" + day);

            //blew now time add one date;
            if (To.strNumToIntNum(H) > hour || (To.strNumToIntNum(H) == hour && (To.strNumToIntNum(MI) > minute))) {
            } else {
                // Reached when the set time is not strictly later than now, so 08:30 at 08:30 also
                // moves to the next day. Past the last day of the month it wraps to day 1 of the
                // next month, and after month 12 to month 1 of the next year.
                if (day + 1 > DayCountOfThisMonth) {
                    day = 1;
                    if (month + 1 > 12) {
                        month = 1;
                        year++;
                    } else {
                        month++;
                    }
                } else {
                    day++;
                }
            }
            To.log("month:"+month+"day:"+day);
            // month here is 1-based, because it comes from the "MM" pattern rather than Calendar.
            jsonvalue.put("y", year);
            jsonvalue.put("mo", month);
            jsonvalue.put("d", day);
        }else {
            jsonvalue.put("w", datapointstr());
        }
        arrayvalue.put(jsonvalue);
        jo.put("value", arrayvalue);
        arrayCons.put(jo);
        // Shows the built JSON through To.tos2 before returning it.
        To.tos2(getApplicationContext(), "IF:" + arrayCons.toString());
        return arrayCons.toString();
    }

    /*
    * 设置THEN 结果*/
    public String masterTHENJson() throws JSONException {
        // Produces a one-element action array that sends an "edit" command on channel 1 to the
        // device found by DeviceDao.
        JSONArray arrayResults = new JSONArray();
        JSONObject jo = new JSONObject();
        // The action is the device's own edit command: its type and devid.
        List<Device> rows = new DeviceDao(this).findOfDeviceId(masterId, deviceType, stroutletId);
        jo.put("type", To.strNumToIntNum(deviceType));
        jo.put("cmd", "edit");
        // If the lookup returns no rows, devid falls back to 0.
        jo.put("devid", rows.isEmpty() ? 0 : To.strNumToIntNum(rows.get(0).getDevid()));
        jo.put("ch", 1);
        // On/off devices send a plain value taken from cb_close; the curtain (26211) sends value 1
        // together with a level.
        if (!deviceType.equals("26211")) {
            if (cb_close.isChecked()) {
                jo.put("value", 1);
            } else {
                jo.put("value", 0);
            }
        } else {
            jo.put("value", 1);
            // progressNow 300 sends level 700; fully open (0) sends 1000.
            jo.put("level", 1000 - progressNow);
        }

        arrayResults.put(jo);
        To.tos2(getApplicationContext(), "THEN:" + arrayResults.toString());
        return arrayResults.toString();
    }

    /**
     * Posts the id to the detail URL and only reports the outcome with toasts; the response body
     * is not applied to the form.
     */
    public void getTimerHttp(String id) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // StringEntity with an explicit charset declares UnsupportedEncodingException; on
            // failure the request goes out without the body.
            params.setBodyEntity(new StringEntity("id=" + id, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_outlet_get_timer_detail, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "获取定时信息:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    // Success is decided by the "code" field as a string, so a numeric 200 in the
                    // JSON also matches after optString.
                    if (code.equals("200")) {
                        To.tos(getApplication(), "获取定时信息成功");
                    } else {
                        To.tos(getApplicationContext(), "获取定时信息失败：" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "获取定时信息 网络失败");
            }
        });
    }

    /**
     * 用于添加定时.
     */

    public void addTimerHttp(String device_id, String icon, String condition, String action, int enable) {
        // The form body is built by hand; action is URL-encoded so its JSON characters survive
        // form decoding.
        To.log("device_id=" + device_id + "&" + "icon=" + icon + "&" + "condition=" + condition + "&" + "action=" + action + "&" + "enable=" + enable);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("device_id=" + device_id + "&"
                    + "icon=" + icon + "&" + "condition=" + condition + "&"
                    + "action=" + URLEncoder.encode(action, "utf8") + "&" + "enable=" + enable, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every callback branch dismisses mPopupWindow, so the wait popup does not outlive the
        // request.
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_outlet_add_timer, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "定时保存 result:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {
                        To.tos(getApplication(), "定时保存成功");
                        mPopupWindow.dismiss();
                        Intent intent = new Intent();
                        // Result 1001 with an empty Intent tells the calling screen that a timer
                        // was saved.
                        OutletTimerSettingActivity.this.setResult(1001, intent);
                        OutletTimerSettingActivity.this.finish();
                    } else {
                        To.tos(getApplicationContext(), "定时保存失败：" + msg);
                        mPopupWindow.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "定时保存 网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 用于修改定时.
     */
    public void editTimerHttp(String tiemrId, String icon, String condition, String action, int enable) {
        // Same flow as addTimerHttp, but identifies the timer by id instead of device_id and posts
        // to the edit URL.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // To.strNumToIntNum converts the timer id text to a number before it goes into the
            // form body.
            params.setBodyEntity(new StringEntity("id=" + To.strNumToIntNum(tiemrId) + "&"
                    + "icon=" + icon + "&" + "condition=" + condition + "&" + "action="
                    + URLEncoder.encode(action, "utf8") + "&" + "enable=" + enable, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_outlet_edit_timer, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.tos2(getApplicationContext(), "定时修改 result:" + result);
                try {
                    JSONObject codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    // On "200" it closes with the same 1001 result as a successful add.
                    if (code.equals("200")) {
                        To.tos(getApplication(), "定时修改成功");
                        mPopupWindow.dismiss();
                        Intent intent = new Intent();
                        OutletTimerSettingActivity.this.setResult(1001, intent);
                        OutletTimerSettingActivity.this.finish();
                    } else {
                        To.tos(getApplicationContext(), "定时修改失败：" + msg);
                        mPopupWindow.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "定时修改 网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Closes without setting a result.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Maps message codes to toasts: 0 reports success and closes the screen, 1 and 2 ask the user
     * to save again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tos("保存成功！");
                finish();
            } else if (msg.what == 1) {
                tos("新加数据流不成功,请重新保存！");
            } else if (msg.what == 2) {
                tos("新加数据点不成功,请重新保存！");
            }
        }
    };

    /**
     * Shows a short toast and echoes the text to standard output; the "" + prefix turns a null
     * argument into "null" instead of failing.
     */
    public void tos(String data) {
        Toast.makeText(this, "" + data, Toast.LENGTH_SHORT).show();
        System.out.println("log: " + data);
    }

    /**
     * Static helper that writes any object to standard output through its toString.
     */
    public static void log(Object info) {
        System.out.println(info);
    }
}
