/*
 * Launches the app the way the launcher would, sets up that first activity and records it, then
 * waits for the first activity it starts, builds that one from the started intent and records it
 * too. show lays out each screen's decor view at 360×640, draws it onto a white bitmap, saves it
 * as a PNG named after the activity class, and prints the class with the visible texts that
 * collect gathers in depth-first order.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in Robolectric against the stand-in server, from the
 * manifest's launcher activity to the next screen it opens, and writes what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The launch intent comes from the package manager, so the first screen is whatever the
		// manifest marks as launcher rather than a class named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded by name from the intent's component; asSubclass throws if it is not
		// an Activity, and setup() takes the activity through create, start and resume before it
		// is drawn.
		Activity first = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(first);
		// A one-element array lets the lambda store the intent; once the wait ends, started[0]
		// holds the intent the first screen started.
		Intent[] started = new Intent[1];
		waitFor("the next screen", () -> (started[0] = nextStarted(first)) != null);
		show(Robolectric.buildActivity(
				Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get());
	}

	static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// Measuring with EXACTLY fixes the size at 360×640 whatever the content asks for; without
		// measure and layout the decor view would have no size and draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		// Filling with white first keeps areas the views leave transparent from showing as
		// transparent in the PNG.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are named by simple class name, so two screens with the same simple name from
		// different packages write to the same file.
		File png = new File(dir, a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("SCREEN " + a.getClass().getName() + " " + texts + " -> " + png);
	}

	/**
	 * isShown also checks the ancestors' visibility, so one hidden container drops its whole
	 * subtree; empty texts are skipped, and buttons and edit fields count because they are
	 * TextViews.
	 */
	static void collect(View v, List<String> texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
