package com.app.utils.application;

import android.app.Application;

/**
 * The application class; its static fields are process-wide flags the screens share.
 */
public class ApplicationController extends Application {

	/** True while the in-call screen runs; screens opened meanwhile finish at once. */
	public static boolean isCallScreenActivityRunning = false;

	/** 1 while ChatActivity is in front, else 0. */
	public static int onChatScreen = 0;

	/** 1 lets ChatHelper broadcast every chat line, as onChatScreen does; else 0. */
	public static int isChatRunning = 0;

	/** Set when SliderActivity was opened from a chat notification, to show the recent chats. */
	public static boolean isFromnotification = false;
}
