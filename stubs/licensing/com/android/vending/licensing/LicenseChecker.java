/*
 * Stand-in for the licence library's LicenseChecker (the library is served by no registry here).
 * It holds the members the app calls, and its licence server always refuses: checkAccess answers
 * dontAllow.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Refuses at once, whereas the library's checker asks the licensing service.
		callback.dontAllow();
	}

	public synchronized void onDestroy() {
	}
}
