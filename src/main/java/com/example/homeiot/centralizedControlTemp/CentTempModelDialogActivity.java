/*
 * Dialog-style activity for choosing a central air-conditioner mode. onCreate reads "modelFlag"
 * and makes visible the indicator image for the current mode. Each of the four click handlers
 * returns result code 1001 with a "type" extra set to "wind", "cold", "hot" or "dehumidification",
 * then closes. A touch that reaches the activity itself closes it without setting a result.
 */
package com.example.homeiot.centralizedControlTemp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.homeiot.R;

/**
 * @intro 集中空调-模式选择dialog
 */
public class CentTempModelDialogActivity extends Activity {

    private String token;
    private String MasterIdAtPresent;
    private ImageView im_ventilate;
    private ImageView im_refrigeration;
    private ImageView im_heating;
    private ImageView im_underheating;
    private ImageView im_underAndheating;
    private String modelFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cent_temp_mode);

        im_ventilate = (ImageView) findViewById(R.id.im_ventilate);
        im_refrigeration = (ImageView) findViewById(R.id.im_refrigeration);
        im_heating = (ImageView) findViewById(R.id.im_heating);
        im_underheating = (ImageView) findViewById(R.id.im_underheating);
        im_underAndheating = (ImageView) findViewById(R.id.im_underAndheating);

        Intent intent = getIntent();
        // The four recognised values are the same strings the click handlers return. Any other
        // value leaves every indicator as the layout defines it.
        modelFlag = intent.getStringExtra("modelFlag");
        if (modelFlag.equals("wind")) {
            im_ventilate.setVisibility(View.VISIBLE);
        } else if (modelFlag.equals("cold")) {
            im_refrigeration.setVisibility(View.VISIBLE);
        } else if (modelFlag.equals("hot")) {
            im_heating.setVisibility(View.VISIBLE);
        } else if (modelFlag.equals("dehumidification")) {
            im_underheating.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view in the window consumed. Such a
        // tap closes the dialog, and because setResult is not called the caller gets
        // RESULT_CANCELED.
        finish();
        return true;
    }

    public void ventilateClick(View v) {
        Intent data = new Intent();
        data.putExtra("type", "wind");
        // 1001 is the result code that onActivityResult in UpdateCentTempSonActivity matches; the
        // chosen mode string travels in the "type" extra.
        setResult(1001, data);
        // 当前activity销毁
        finish();
    }
    public void refrigerationClick(View v) {
        Intent data = new Intent();
        data.putExtra("type", "cold");
        setResult(1001, data);
        // 当前activity销毁
        finish();
    }
    public void heatingClick(View v) {
        Intent data = new Intent();
        data.putExtra("type", "hot");
        setResult(1001, data);
        // 当前activity销毁
        finish();
    }
    public void underheatingClick(View v) {
        Intent data = new Intent();
        data.putExtra("type", "dehumidification");
        setResult(1001, data);
        // 当前activity销毁
        finish();
    }
}
