// Stand-in for the EaseMob chat SDK's checked exception, written from the app's calls (not the real SDK).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
