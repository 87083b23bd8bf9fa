/*
 * Displays a fixed privacy page with no logic of its own: onCreate requests a translucent status
 * bar before inflating the layout, and back closes the activity.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.homeiot.R;

public class privacyActivity extends Activity {
    private ImageView imageView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_settings_privacy);
    }

    public void back(View view){
        finish();
    }
}
