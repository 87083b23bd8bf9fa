/*
 * Holds the name of this package's custom JPush message permission.
 */
package com.example.homeiot;

public final class Manifest {
public static final class permission {
public static final String JPUSH_MESSAGE="com.example.homeiot.permission.JPUSH_MESSAGE";
}
}
