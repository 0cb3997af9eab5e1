package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.util.UUID;

/**
 * Stand-in for the HMS 2.x push API (Huawei's push service can't be had here). getToken answers retCode 0 on a
 * connected client and, as HMS does, hands the token to the app's PushReceiver: a broadcast
 * com.huawei.android.push.intent.REGISTRATION to the app's package with the token in the extra "device_token".
 * The token is made once per process.
 */
public final class HuaweiPush {
	public static final Api PUSH_API = new Api();
	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	public static final class HuaweiPushApi {

		public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
			return new PendingResult<TokenResult>() {
				@Override
				public TokenResult await() {
					if (!client.isConnected()) {
						return new TokenResult(new TokenResp(1));
					}
					Context context = client.getContext();
					context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION)
							.setPackage(context.getPackageName())
							.putExtra(PushReceiver.EXTRA_TOKEN, TOKEN));
					return new TokenResult(new TokenResp(0));
				}
			};
		}
	}
}
