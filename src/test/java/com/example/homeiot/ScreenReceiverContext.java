package com.example.homeiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Android hands a receiver that a screen (or its fragment) registered the screen itself as its
 * context; Robolectric hands it the sender's. This gives the screen, as Android does.
 */
@Implements(BroadcastReceiver.class)
public class ScreenReceiverContext extends ShadowBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : Shadow.<ShadowApplication>extract(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (Shadow.extract(w.broadcastReceiver) == this && AppTestBase.ownerOf(w.broadcastReceiver) != null) {
				context = AppTestBase.ownerOf(w.broadcastReceiver);
			}
		}
		super.onReceive(context, intent, abort);
	}
}
