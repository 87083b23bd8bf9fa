/*
 * Shows a small popup for one device with edit, delete and test actions. onCreate reads the saved
 * user token and current master id from preferences, and the device's flag, name, id and type from
 * the launching intent. The three click handlers then build intents from these fields: updata
 * picks an editing activity by type code, del hands the device details to DelDeviceDialog, and
 * test opens the outlet test screen. A touch that no view handles closes the popup.
 */
package com.example.homeiot.fragment.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.add_device.AddAndUpdateActivity;
import com.example.homeiot.add_device.AddCameraActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeColourActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeCurtainActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeDimmerActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeDoorLockActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeSwitchFourKeyActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeSwitchOneKeyActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeSwitchThreeKeyActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeSwitchTwoKeyActivity;
import com.example.homeiot.add_zigbee_device.AddZigbeeTransmitActivity;
import com.example.homeiot.centralizedControlTemp.UpdateCentTempSonActivity;
import com.example.homeiot.outlet.testOutletActivity;
import com.example.homeiot.utils.PrefUtils;

public class UpdataDelDialog extends Activity {

	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String MasterIdAtPresent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata_del2);
		// Both preference reads default to an empty string when no value has been saved.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
		MasterIdAtPresent = PrefUtils.getString(getApplication(),
				"is_masterid_atpresent", "");
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		deviceName = intent.getStringExtra("deviceName");
		deviceId = intent.getStringExtra("deviceId");
		type = intent.getStringExtra("type");
		// The launching intent must supply a type, because it is dereferenced here. Only type
		// "213211" reads channel, room and MAC extras, so for every other type ch, roomId and
		// device_mac stay null; updata and del read them only under the same type check.
		if (type.equals("213211")) {
			ch = intent.getStringExtra("ch");
			roomId = intent.getStringExtra("roomId");
			device_mac = intent.getStringExtra("device_mac");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping outside
		// the buttons dismisses the popup. Returning true marks the event as handled.
		finish();
		return true;
	}

	// Opens the edit screen that matches the device type
	public void updata(View v) {
		// Every branch sends flag "update", the type and the deviceId with request code 1000, and
		// the type code alone chooses the target; for example "20821" opens the one-key switch
		// screen. Several codes share a target: the curtain screen serves 20311, 20411, 20511,
		// 20611, 20911 and 26211, and the sensor screen serves three separate groups. A type
		// matching no branch starts nothing.
		Intent intent;
		if (type.equals("20111") || type.equals("20811")
				|| type.equals("20821") || type.equals("20831")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeSwitchOneKeyActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20121")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeSwitchTwoKeyActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20131")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeSwitchThreeKeyActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20141")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeSwitchFourKeyActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("25111") || type.equals("25211")
				|| type.equals("25311") || type.equals("25411")
				|| type.equals("25511") || type.equals("25611")
				|| type.equals("25711") || type.equals("25811")
				|| type.equals("21111") || type.equals("21121")
				|| type.equals("21131") || type.equals("21141")
				|| type.equals("21211")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeSensorActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20211")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeDimmerActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20311") || type.equals("20411")
				|| type.equals("20511") || type.equals("20611")
				|| type.equals("20911")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeCurtainActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20711")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeColourActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("25911")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeDoorLockActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("27111")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddCameraActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("22111") || type.equals("26311")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this,
					AddZigbeeTransmitActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("34101") || type.equals("34111")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddAndUpdateActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("26211")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeCurtainActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("21311") || type.equals("21321")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeSensorActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("213211")) {
			// 中控温控
			intent = new Intent();
			// This central temperature-control branch is the only one that also forwards ch and
			// roomId, which onCreate loads for this type only.
			intent.setClass(UpdataDelDialog.this,
					UpdateCentTempSonActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("ch", ch);
			intent.putExtra("roomId", roomId);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		} else if (type.equals("20731")) {
			intent = new Intent();
			intent.setClass(UpdataDelDialog.this, AddZigbeeSensorActivity.class);
			intent.putExtra("flag", "update");
			intent.putExtra("type", type);
			intent.putExtra("deviceId", deviceId);
			startActivityForResult(intent, 1000);
		}
		// Runs whether or not a branch matched, so the popup always closes after an edit tap. This
		// class has no onActivityResult, so the result for request code 1000 is not handled here.
		finish();
	}

	public void del(View view) {
		// Unlike updata, this passes on the flag received in onCreate rather than "update", and
		// adds deviceName for the delete screen.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceName", deviceName);

		// For the central temperature-control type, the channel and MAC go to the delete screen,
		// while roomId does not.
		if (type.equals("213211")) {
			intent.putExtra("ch", ch);
			intent.putExtra("device_mac", device_mac);
		}

		// The delete screen is started from the application context, and the popup then closes so
		// the confirmation takes its place.
		intent.setClass(getApplicationContext(), DelDeviceDialog.class);
		startActivity(intent);
		finish();
	}

	public void test(View view) {
		// The type goes under the key "deviceType" here, not "type" as in the other handlers, and
		// flag is an empty string.
		Intent intent = new Intent(getApplicationContext(),
				testOutletActivity.class);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceType", type);
		intent.putExtra("flag", "");
		// This handler does not call finish, so the popup stays beneath the test screen and shows
		// again when that screen closes.
		startActivity(intent);
	}

	/**
	 * These fields are set once in onCreate and only read by the click handlers. deviceId has
	 * package access, while the others are private.
	 */
	private String type;
	String deviceId;
	private String flag;
	private String deviceName;
	private String token;

	private String roomId;
	private String ch;
	private String device_mac;

}
