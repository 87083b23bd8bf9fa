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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudServer;

/** Runs the app's screens in Robolectric against the stand-in server, started once per class loader. */
public abstract class AppTestBase {
	static final CloudServer SERVER = startServer();

	static CloudServer startServer() {
		CloudServer server = new CloudServer(Integer.getInteger("homeiot.port", 0));
		server.start();
		System.setProperty("homeiot.server", "http://127.0.0.1:" + server.port() + "/");
		System.setProperty("homeiot.onenet", "http://127.0.0.1:" + server.port()); // the device cloud, also stood in for by it
		System.setProperty("homeiot.ircodes", new stubircodes.CodeServer("stubs/ircodes/codes.json").start(0));
		return server;
	}

	/** The screens that the helpers opened and that are not destroyed yet. */
	static final java.util.List<ActivityController<?>> OPEN = new java.util.ArrayList<ActivityController<?>>();

	@org.junit.Before
	public void forgetScreens() {
		OPEN.clear();
	}

	/** The test is over: the screens still open go to the background, so their polling threads stop. */
	@org.junit.After
	public void leaveScreens() {
		for (ActivityController<?> controller : OPEN) {
			if (!controller.get().isFinishing()) controller.pause();
		}
		try { // the app is gone: push messages still on their way are not delivered into the next test
			java.lang.reflect.Field app = cn.jpush.android.api.JPushInterface.class.getDeclaredField("appContext");
			app.setAccessible(true);
			synchronized (cn.jpush.android.api.JPushInterface.class) {
				app.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		answered(); // requests still on their way are answered in this test, not in the next one
	}

	/** Waits until the requests on their way are answered, as a user waits for a screen to load. */
	static void answered() {
		try {
			java.lang.reflect.Field pool = com.lidroid.xutils.HttpUtils.class.getDeclaredField("POOL");
			pool.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
			for (long end = System.currentTimeMillis() + 20000; requests.getActiveCount() > 0 && System.currentTimeMillis() < end;) Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates and shows a screen, as Android does for this intent. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		OPEN.add(controller);
		return controller.get();
	}

	/** The screen whose receiver this is (an inner class of the screen or of one of its fragments), else null. */
	static Activity ownerOf(android.content.BroadcastReceiver receiver) {
		for (java.lang.reflect.Field f : receiver.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			try {
				Object owner = f.get(receiver);
				if (owner instanceof android.support.v4.app.Fragment) owner = ((android.support.v4.app.Fragment) owner).getActivity();
				if (owner instanceof Activity) return (Activity) owner;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/** Destroys each opened screen that has finished; it must have unregistered its receivers (Android reports a leak). */
	static void destroyFinished() {
		for (java.util.Iterator<ActivityController<?>> it = OPEN.iterator(); it.hasNext();) {
			ActivityController<?> controller = it.next();
			Activity screen = controller.get();
			if (!screen.isFinishing()) continue;
			it.remove();
			android.app.Application app = RuntimeEnvironment.getApplication();
			java.util.List<android.content.BroadcastReceiver> own = new java.util.ArrayList<android.content.BroadcastReceiver>();
			for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
				if (ownerOf(w.broadcastReceiver) == screen) own.add(w.broadcastReceiver);
			}
			controller.pause().stop().destroy();
			for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
				if (own.contains(w.broadcastReceiver)) throw new AssertionError(screen.getClass().getSimpleName() + " leaked its receiver");
			}
		}
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 10, condition);
	}

	/** The same, for work that takes longer (the app's own timed waits). */
	static void waitFor(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			destroyFinished();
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
		return open(expected, started[0]);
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

	/** The texts that the screen shows now. */
	static java.util.List<String> texts(Activity a) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		StartApp.collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The shown view with exactly this text (waiting until it shows). */
	static View viewWithText(Activity a, String text) {
		return viewWithText(a, text, 0);
	}

	/** The nth (from 0) shown view with exactly this text, waiting until it shows. */
	static View viewWithText(Activity a, String text, int nth) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		waitFor("a view showing " + text, () -> {
			found.clear();
			find(a.getWindow().getDecorView(), text, found);
			return found.size() > nth;
		});
		return found.get(nth);
	}

	static void find(View v, String text, java.util.List<View> found) {
		if (!v.isShown()) return;
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) found.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), text, found);
		}
	}

	static boolean shows(Activity a, String text) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		find(a.getWindow().getDecorView(), text, found);
		return !found.isEmpty();
	}

	/** Taps (or long-presses) the list or grid item that shows this text. */
	static void tapItem(Activity a, String text, boolean longPress) {
		tapItem(a, text, longPress, 0);
	}

	static void tapItem(Activity a, String text, boolean longPress, int nth) {
		View item = itemOf(viewWithText(a, text, nth));
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
		} else {
			list.performItemClick(item, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list or grid item that holds this view. */
	static View itemOf(View v) {
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		return v;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String control(String name, String json) {
		return SERVER.control(name, json);
	}
}
