/*
 * Smoke run that opens the splash activity against the test backend and prints where its routing
 * leads. It asserts nothing itself, so it fails only if a helper throws or the next intent has no
 * component.
 */
package com.app.ulocal;

import android.content.Intent;

import org.junit.Test;

/**
 * The start (README): the backend replacement on a loopback port and the launcher activity under
 * Robolectric; prints the screen that the launcher reaches. Run with `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends JobTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Backend: " + backend.baseUrl() + " and " + backend.chatUrl());
		SplashScreenActivity splash = open(SplashScreenActivity.class);
		System.out.println("Started: " + splash.getClass().getSimpleName());
		Intent next = waitForStart(splash);
		System.out.println("Reached: " + next.getComponent().getShortClassName());
	}
}
