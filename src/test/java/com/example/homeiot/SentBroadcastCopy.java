package com.example.homeiot;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android copies a broadcast's intent when it is sent; Robolectric hands the receivers the sender's
 * own object later, so a sender that reuses its Intent (as GetAllDataOfHttp does) would change what
 * they read. This copies it at sending, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SentBroadcastCopy extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
