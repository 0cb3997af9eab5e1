/*
 * Converts server message streams and tapped chat-list entries into the beans the message screens
 * use. ShowDataPackaging fills a caller-supplied ShowData from one stream, and chatData builds the
 * extras for opening a chat from the first ChatLists entry.
 */
package com.misanix.teacher.modeldata;

import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;

import java.util.ArrayList;

/**
 * Package: com.misanix.teacher.modeldata
 * Description:消息数据的包装
 */
public class MessageDataPackaging {
    /**
     * 群组信息的处理  包装Message的数据
     * @param showDataList  要填充的数据
     * @param msgGroup1  返回的Message  数据
     * @param i  消息流的位置
     * @param type   作者的类型
     * @param j   取消息Id的消息位置
     * @return 填充后的数据
     */
    public ShowData ShowDataPackaging(ShowData showDataList, ArrayList<SocketAccept.Result.Streams> msgGroup1, int i,
                                      String type, int j) {
        // Sender and message id come from stream i, with the id taken from message j. The time and
        // the preview text always come from message 0 of that stream.
        showDataList.setAuthorId(msgGroup1.get(i).getThirdId() + "");
        showDataList.setmsgId(msgGroup1.get(i).getData().get(j).getId() + "");
        showDataList.setAuthorNick(msgGroup1.get(i).getThirdNick());
        showDataList.setAuthorType(type);
        showDataList.setTimestamp(msgGroup1.get(i).getData().get(0).getTime());
        if (msgGroup1.get(i).getData().get(0).getMessageChat().getWord() != null
                && !"".equals(msgGroup1.get(i).getData().get(0).getMessageChat().getWord())) {
            showDataList.setWord(msgGroup1.get(i).getData().get(0).getMessageChat().getWord());
        }
        // The checks run in order and later ones overwrite word, so a message with both text and a
        // picture shows "[图片]", and an emotion wins over all the others.
        if (msgGroup1.get(i).getData().get(0).getMessageChat().getPicture() != null
                && !"".equals(msgGroup1.get(i).getData().get(0).getMessageChat().getPicture())) {
            showDataList.setWord("[图片]");
        }
        if (msgGroup1.get(i).getData().get(0).getMessageChat().getVoice() != null
                && !"".equals(msgGroup1.get(i).getData().get(0).getMessageChat().getVoice())) {
            showDataList.setWord("[语音]");
        }
        if (msgGroup1.get(i).getData().get(0).getMessageChat().getEmotion() != null
                && !"".equals(msgGroup1.get(i).getData().get(0).getMessageChat().getEmotion())) {
            showDataList.setWord("[表情]");
        }
        return showDataList;
    }

//------------------------------------- 消息界面点击的  消息  ---------------

    /**
     * @param mChats 点击消息界面包的数据
     */
    public ChatPutExtra chatData(ArrayList<ChatLists> mChats){
        ChatPutExtra ChatPutExtra = new ChatPutExtra();
        // An empty list returns a ChatPutExtra with no fields set. Otherwise only the first entry
        // is read, and its author id must be a decimal number for parseLong.
        if (mChats.size()!= 0){
        ChatPutExtra.setId(Long.parseLong(mChats.get(0).getAuthorId()));
        ChatPutExtra.setLocality(mChats.get(0).getLocality());
        ChatPutExtra.setIcon(mChats.get(0).getAuthorIcon());
        ChatPutExtra.setPhone(mChats.get(0).getMobile());
        ChatPutExtra.setName(mChats.get(0).getAuthorNick());
        // Chat-list type 1 maps to 3, type 2 maps to 4, and anything else maps to 0.
        if (mChats.get(0).getType() == 1) {
            ChatPutExtra.setType(3);
        } else if (mChats.get(0).getType() == 2) {
            ChatPutExtra.setType(4);
        } else {
            ChatPutExtra.setType(0);
        }
    }
    return ChatPutExtra;
}
}
