/*
 * Stand-in for the camera SDK demo's start screen (com.ipcamera.demo.StartActivity). It is the same
 * screen as the app's hsl.p2pipcam.activity.TestActivity (connect to the camera of the "deviceId"
 * extra, then open its play screen), which the home screen starts for the same device type.
 */
package com.ipcamera.demo;

import hsl.p2pipcam.activity.TestActivity;

public class StartActivity extends TestActivity {
}
