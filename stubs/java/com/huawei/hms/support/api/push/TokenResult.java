package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stand-in for the HMS token request result.
 */
public class TokenResult {
	private final TokenResp tokenRes;

	TokenResult(TokenResp tokenRes) {
		this.tokenRes = tokenRes;
	}

	public TokenResp getTokenRes() {
		return tokenRes;
	}
}
