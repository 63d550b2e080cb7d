/*
 * Checks the first-run launch: the splash screen shows its refreshicon view, and the next activity
 * it starts, read from the intent waitForStart returns, is RegisterActivity.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends JobTestBase {

	@Test
	public void launcherShowsSplashThenOpensRegistrationOnFirstRun() throws Exception {
		SplashScreenActivity splash = open(SplashScreenActivity.class);
		assertNotNull(splash.findViewById(R.id.refreshicon));
		Intent next = waitForStart(splash);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
	}
}
