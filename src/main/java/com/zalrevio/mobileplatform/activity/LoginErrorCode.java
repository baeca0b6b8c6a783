/*
 * Negative numeric codes for client-side login failures, each read through value().
 */
package com.zalrevio.mobileplatform.activity;

public enum LoginErrorCode {

	CAPTCHA_INVALID(-100001),
	NO_NET(-100002),
	PASSWORD_EMPTY(-100003);
	
	int value = 0;
	
	private LoginErrorCode(int value){
		this.value=value;
	}
	
	public int value(){
		return value;
	}
	
}
