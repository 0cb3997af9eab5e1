/*
 * Registers a handler for type 61 on the TcpServerRequest singleton, passes a GB2312-encoded JSON
 * reply through backData, and checks that the handler was called once with nRet 1, the value that
 * status carries.
 */
package com.welmenia.Request;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmenia.pojo.ProtocolData;

/** Replies on the control link reach the handler registered for their type. */
@RunWith(RobolectricTestRunner.class)
public class TcpServerRequestTest {
	@Test
	public void aMessageContentReplyReachesItsHandler() throws Exception {
		List<Integer> got = new ArrayList<Integer>();
		TcpServerRequest.getInstance().setHandel(61, (nType, nCmdId, nRet, object, tag) -> got.add(nRet));
		ProtocolData reply = new ProtocolData();
		reply.setBuf("{\"msgType\":61,\"id\":3,\"params\":{\"status\":1}}".getBytes("GB2312"));
		TcpServerRequest.getInstance().backData(reply);
		assertEquals("[1]", got.toString());
		// The singleton outlives the test, so its handler is removed here.
		TcpServerRequest.getInstance().clearHandel(61);
	}
}
