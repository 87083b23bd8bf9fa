/*
 * Shows the message-reminder settings screen from its layout under a translucent status bar;
 * back(View), its only handler, finishes the activity.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.homeiot.R;

/**
 * 设置-消息提醒
 */
public class MessageActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_settings_message);
    }

    public void back(View view) {
        finish();
    }

}
