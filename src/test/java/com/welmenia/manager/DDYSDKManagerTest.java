/*
 * Checks that a player registered on the DDYSDKManager singleton still gets camera-info replies
 * after userLogout. It calls the manager's iCmdListener field directly and records each nRet the
 * player receives.
 */
package com.welmenia.manager;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmenia.listener.ICmdListener;

/** The SDK entry hands media-server replies to the registered player. */
@RunWith(RobolectricTestRunner.class)
public class DDYSDKManagerTest {
	@Test
	public void aRegisteredPlayerGetsRepliesAfterALogout() throws Exception {
		List<Integer> got = new ArrayList<Integer>();
		CmdHandleAdapter player = new CmdHandleAdapter() {
			@Override
			public void onCameraInfoRet(int nRet, CameraInfo info, String error) {
				got.add(nRet);
			}
		};
		DDYSDKManager.getInstance().registHandleListener(player);
		try {
			DDYSDKManager.getInstance().userLogout();
			// Reflection reaches the manager's non-public ICmdListener, so a reply can be injected
			// without any network connection.
			Field replies = DDYSDKManager.class.getDeclaredField("iCmdListener");
			replies.setAccessible(true);
			((ICmdListener) replies.get(DDYSDKManager.getInstance())).onRespResult(5, 1, 1, new CameraInfo(), "");
			assertEquals("[1]", got.toString());
		} finally {
			// The singleton outlives this test, so the player is unregistered even when the
			// assertion fails.
			DDYSDKManager.getInstance().unRegistHandleListener(player);
		}
	}
}
