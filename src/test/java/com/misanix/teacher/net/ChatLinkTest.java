/*
 * Connects TcpServices to a ServerSocket on a free local port and checks the wire format both
 * ways. A frame is a four-byte big-endian length followed by that many bytes of UTF-8 JSON. The
 * server side first reads a heartbeat built from the saved ChatUserId and maxStreamIndex, then a
 * chat frame. It then writes back an ack, which must reach the IServerHandle's backData as text
 * that parses into SocketAccept. Both sends happen before accept; the connection is already
 * completed in the listen backlog, so the frames wait in the socket until they are read.
 */
package com.misanix.teacher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.modeldata.ChatSendData;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.SPUtils;
import com.welmenia.service.IServerHandle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The chat link: frames sent through TcpServices reach the server intact, and a reply comes back as text. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinkTest {

    /**
     * readInt takes the big-endian length prefix, and readFully blocks until exactly that many
     * body bytes have arrived.
     */
    private static JSONObject readFrame(DataInputStream in) throws Exception {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new JSONObject(new String(body, "UTF-8"));
    }

    @Test
    public void heartbeatAndChatFramesReachTheServerAndTheAckComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "ChatUserId", "7");
        // Stored as the Double 12.0, which is why the heartbeat's lastIndex is expected as the
        // string "12.0".
        SPUtils.put(context, "maxStreamIndex", 12.0);
        // backData may be called off the test thread, so replies go into a blocking queue that the
        // test polls with a timeout.
        final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        TcpServices services = new TcpServices(new IServerHandle() {
            public void backData(Object message) {
                replies.add(message);
            }

            public void sendDataSuccess(Object message) {
            }
        });
        // Port 0 lets the system choose a free port; try-with-resources closes the server socket
        // at the end.
        try (ServerSocket server = new ServerSocket(0)) {
            assertTrue(services.connect2Server("127.0.0.1", server.getLocalPort()));
            services.send(RequestCommond.heartbeat(context));
            // The chat frame must come out with type 2, chatType 1, thirdId 8 and the clientId
            // "0+7+5+1" given here.
            services.send(RequestCommond.chat(new ChatSendData().chat_send_data("0+7+5+1", "你好", 8, "7", 0, 0, "文字")));
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                JSONObject heartbeat = readFrame(in);
                assertEquals(7, heartbeat.getInt("uid"));
                assertEquals("12.0", heartbeat.getString("lastIndex"));
                JSONObject chat = readFrame(in);
                assertEquals(2, chat.getInt("type"));
                assertEquals(1, chat.getInt("chatType"));
                assertEquals(8, chat.getLong("thirdId"));
                assertEquals("你好", chat.getString("word"));
                assertEquals("0+7+5+1", chat.getString("clientId"));

                // The ack's sessionId repeats the chat frame's clientId, and it is written in the
                // same length-prefixed form the client sends.
                byte[] ack = "{\"type\":2,\"success\":true,\"sessionId\":\"0+7+5+1\"}".getBytes("UTF-8");
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(ack.length);
                out.write(ack);
                out.flush();
                // poll returns null after 5 s, and the toString call then throws, which fails the
                // test.
                Object reply = replies.poll(5, TimeUnit.SECONDS);
                SocketAccept accept = GsonUtils.getInstance().analysis(reply.toString(), SocketAccept.class);
                assertTrue(accept.isSuccess());
                assertEquals("0+7+5+1", accept.getSessionId());
            }
        } finally {
            // In finally, so the client connection is closed even when an assertion fails.
            services.close(true);
        }
    }
}
