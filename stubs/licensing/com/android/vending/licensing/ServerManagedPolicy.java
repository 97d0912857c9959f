/*
 * Stand-in for the licence library's ServerManagedPolicy: the stand-in checker refuses whatever
 * the policy holds, so it keeps nothing of what it is given.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	/**
	 * Keeps nothing, whereas the library's policy stores server responses.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
