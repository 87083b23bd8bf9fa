/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) base activity that its demo screens extend: only the
 * toast helper the app's camera screens call.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

	/** 弹出一个短提示 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
