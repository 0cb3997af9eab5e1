/*
 * Parses one reply whose semicolon-separated lists hold two messages, the last with an empty
 * description, through both getMessageList and getLastMessageList.
 */
package com.welmenia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmenia.pojo.MessageBean;

/** Message lists whose last message has an empty field. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
	/**
	 * tipDescList is "first;", so the second description is empty. Both parsers are expected to
	 * still build two messages and leave that description null.
	 */
	private static final String PARAMS = "{\"status\":1,\"total\":2,\"tipIdList\":\"7;8\",\"tipKindIdList\":\"1;1\","
			+ "\"tipKindNameList\":\"a;a\",\"tipGroupIdList\":\"g;g\",\"tipDatetimeList\":\"t1;t2\","
			+ "\"tipDescList\":\"first;\",\"tipTitleList\":\"x;y\"}";

	@Test
	public void anEmptyLastDescriptionKeepsBothMessages() throws Exception {
		JSONObject reply = new JSONObject("{\"params\":" + PARAMS + "}");
		// The same assertions run on the output of each parser in turn.
		for (ArrayList<MessageBean> list : new ArrayList[] { MessageUtils.getMessageList(reply), MessageUtils.getLastMessageList(reply) }) {
			assertEquals(2, list.size());
			assertEquals("8", list.get(1).tipId);
			assertEquals("y", list.get(1).tipTitle);
			assertNull(list.get(1).tipDesc);
		}
	}
}
