/*
 * Stand-in for the licence library's LicenseCheckerCallback: the answers a licence check gives.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	/**
	 * Holds no constants, unlike the library's enum.
	 */
	public enum ApplicationErrorCode {
	}

	public void applicationError(ApplicationErrorCode errorCode);
}
