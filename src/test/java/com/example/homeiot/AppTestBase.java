package com.example.homeiot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudServer;

/** Runs the app's screens in Robolectric against the stand-in server, started once per class loader. */
public abstract class AppTestBase {
	static final CloudServer SERVER = startServer();

	static CloudServer startServer() {
		CloudServer server = new CloudServer(Integer.getInteger("homeiot.port", 0));
		server.start();
		System.setProperty("homeiot.server", "http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that `from` (or the application) started, or null. */
	static Intent nextStarted(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until `from` starts another screen, then creates and shows that screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (started[0] = nextStarted(from)) != null);
		assertNotNull(started[0]);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " started");
		}
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view that shows this text, as a user taps it. */
	static void clickText(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((android.widget.TextView) v).getText().toString().equals(text)) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no view shows " + text);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void returnResult(Activity child, Activity parent) {
		waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An account made through the stand-in's own register endpoint. */
	static void registerAccount(String mobile, String password) {
		SERVER.call("SendCode", null, "mobile=" + mobile + "&type=1");
		SERVER.call("register", null, "mobile=" + mobile + "&password=" + com.example.homeiot.utils.getTime.md5(password) + "&code=" + SERVER.lastCode(mobile));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String control(String name, String json) {
		return SERVER.control(name, json);
	}
}
