package com.quararo.util;

import com.quararo.assistant.Utils;

/**
 * Checks of what users type in.
 */
public class Validator {

	/** A password is 5 to 15 letters, digits or '_' (the rule of Utils.validatePassword). */
	public static boolean validatePassword(String pw) {
		return Utils.validatePassword(pw);
	}
}
