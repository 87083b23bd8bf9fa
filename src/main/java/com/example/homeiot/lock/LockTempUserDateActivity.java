/*
 * Lets the user pick a begin and an end date with a single DatePicker and returns both to the
 * caller. Tapping the begin or end row sets flagBeginOrEnd, highlights that row and moves the
 * picker to that row's stored date. The picker's change listener then writes into whichever set of
 * year/month/day fields the flag selects. Months are kept 1-based in the fields and converted to
 * the picker's 0-based months at each hand-off. confirm checks that the end is not before the
 * begin, and confirmBack returns both dates with result code 1001.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import java.util.Calendar;

/**
 * @desc 门锁临时用户日期设置界面
 */
public class LockTempUserDateActivity extends Activity {

    private LinearLayout ll_beginDate;
    private LinearLayout ll_endDate;
    private TextView tv_beginDate;
    private TextView tv_endDate;
    DatePicker datePicker;
    private NumberPicker mDaySpinner;
    private NumberPicker mMonthSpinner;
    private NumberPicker mYearSpinner;
    private int tempBeginYear, tempBeginMonth, tempBeginDay;
    private int tempEndYear, tempEndMonth, tempEndDay;
    private Calendar mDate;
    private String beginDate;
    private String endDate;
    private int flagBeginOrEnd = 1;//flagbeginOrEnd为1表示修改beginDate，反之为endDate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //系统状态栏变成透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_date_pick);
        tv_beginDate = (TextView) findViewById(R.id.tv_beginDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        ll_beginDate = (LinearLayout) findViewById(R.id.ll_beginDate);
        ll_endDate = (LinearLayout) findViewById(R.id.ll_endDate);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        ll_beginDate.setBackgroundColor(Color.parseColor("#f5f5f5"));
        mDate = Calendar.getInstance();
        Intent intent = getIntent();
        // Missing extras fall back to the literal defaults shown, with month and day 1.
        tempBeginYear = intent.getIntExtra("tempBeginYear", 2018);
        tempBeginMonth = intent.getIntExtra("tempBeginMonth", 1);
        tempBeginDay = intent.getIntExtra("tempBeginDay", 1);
        tempEndYear = intent.getIntExtra("tempEndYear", 2018);
        tempEndMonth = intent.getIntExtra("tempEndMonth", 1);
        tempEndDay = intent.getIntExtra("tempEndDay", 1);
        endDate = intent.getStringExtra("endDate");
        To.log("tempBeginMonth:" + tempBeginMonth);
        // Until the end date is changed in the picker, its label shows this string rather than one
        // built from the tempEnd fields.
        tv_endDate.setText(endDate);
        tv_beginDate.setText(tempBeginYear + "-" + tempBeginMonth + "-" + tempBeginDay);

        // The picker starts on the begin date to match flagBeginOrEnd's initial value of 1; stored
        // month 3 becomes picker month 2.
        datePicker.init(tempBeginYear, tempBeginMonth - 1, tempBeginDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (flagBeginOrEnd == 1) {
                    tempBeginYear = year;
                    // The picker's month is 0-based, so picker month 0 is stored as 1 to match the
                    // 1-based fields and labels.
                    tempBeginMonth = monthOfYear + 1;
                    tempBeginDay = dayOfMonth;
                    tv_beginDate.setText(tempBeginYear + "-" + tempBeginMonth + "-" + tempBeginDay);
                }else {
                    tempEndYear = year;
                    tempEndMonth = monthOfYear + 1;
                    tempEndDay = dayOfMonth;
                    tv_endDate.setText(tempEndYear + "-" + tempEndMonth + "-" + tempEndDay);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 选择开始日期
     *
     * @param view
     */
    public void beginDateOnclice(View view) {
        flagBeginOrEnd = 1;
        ll_beginDate.setBackgroundColor(Color.parseColor("#f5f5f5"));
        ll_endDate.setBackgroundColor(Color.parseColor("#ffffff"));
        datePicker.updateDate(tempBeginYear, tempBeginMonth - 1, tempBeginDay);
    }

    /**
     * 选择结束日期
     *
     * @param view
     */
    public void endDateOnclice(View view) {
        flagBeginOrEnd = 2;
        ll_beginDate.setBackgroundColor(Color.parseColor("#ffffff"));
        ll_endDate.setBackgroundColor(Color.parseColor("#f5f5f5"));
        datePicker.updateDate(tempEndYear, tempEndMonth - 1, tempEndDay);
    }

    public void confirm(View view) {
        // Compares year, then month, then day, and accepts equal dates. A begin of day 10 and an
        // end of day 9 in the same month reaches the innermost else, and the toast's last letter
        // marks which part failed.
        if (tempEndYear > tempBeginYear) {
            confirmBack();
        } else if (tempEndYear == tempBeginYear) {
            if (tempEndMonth > tempBeginMonth) {
                confirmBack();
            } else if (tempEndMonth == tempBeginMonth) {
                if (tempEndDay > tempBeginDay) {
                    confirmBack();
                } else if (tempEndDay == tempBeginDay) {
                    confirmBack();
                } else {
                    To.tos(getApplicationContext(), "结束日期需比开始日期大d");
                }
            } else {
                To.tos(getApplicationContext(), "结束日期需比开始日期大m");
            }
        } else {
            To.tos(getApplicationContext(), "结束日期需比开始日期大y");
        }
    }

    public void confirmBack() {
        To.tos2(getApplicationContext(), "ok");
        Intent intent = new Intent();
        intent.putExtra("beginDate", tempBeginYear + "-" + tempBeginMonth + "-" + tempBeginDay);
        intent.putExtra("endDate", tempEndYear + "-" + tempEndMonth + "-" + tempEndDay);
        // The individual parts are returned as strings, although they arrived as int extras.
        intent.putExtra("tempBeginYear", tempBeginYear + "");
        intent.putExtra("tempBeginMonth", tempBeginMonth + "");
        intent.putExtra("tempBeginDay", tempBeginDay + "");
        intent.putExtra("tempEndYear", tempEndYear + "");
        intent.putExtra("tempEndMonth", tempEndMonth + "");
        intent.putExtra("tempEndDay", tempEndDay + "");
        setResult(1001, intent);
        finish();
    }

    /**
     * Finishes without setResult, so the caller receives a cancelled result and none of the picked
     * dates.
     */
    public void cancel(View view) {
        finish();
    }
}
