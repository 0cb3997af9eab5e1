package com.huawei.hms.support.api.entity.push;

/**
 * Stand-in for the HMS token response: retCode 0 means the token request succeeded.
 */
public class TokenResp {
	private final int retCode;

	public TokenResp(int retCode) {
		this.retCode = retCode;
	}

	public int getRetCode() {
		return retCode;
	}
}
