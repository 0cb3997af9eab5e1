/*
 * Builds the records for an outgoing chat message: the payload sent to the server, the entry shown
 * in the chat list, and the message id that tags both. MsgId reads and advances a counter kept in
 * shared preferences, so each call yields a new sequence number. Its result is the msgId passed to
 * chat_send_data, sendData and ShowDatas. ShowDatas appends to the caller's list and signals its
 * Handler to refresh, while the other methods only return new beans.
 */
package com.misanix.teacher.modeldata;

import android.content.Context;
import android.os.Handler;

import com.misanix.teacher.bean.SendData;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;
import java.util.Random;

public class ChatSendData {


    /**
     * Holds the bean built by the latest sendData call; each call replaces it with a new object,
     * so a value already returned is not changed by later calls.
     */
    private ShowData Showdata;
    private Random rand = new Random();

    /**
     * 生成要发送的消息数据
     * @return 要发送的数据
     * */
    public SendData chat_send_data(String msgId, String content, long thirdId,
                                   String uid,int Chat_type,int voiceDuration,String styleChat) {

        SendData sendData = new SendData();
        // styleChat selects the one content field to fill: text, voice (with its duration),
        // sticker or picture. Any other value leaves every content field empty but still sets the
        // id, uid and type.
        if ("文字".equals(styleChat)) {
            sendData.setWord(content);
        }else if ("语音".equals(styleChat)){
            sendData.setVoice(content);
            sendData.setVoiceDuration(voiceDuration);
        }else if ("大表情".equals(styleChat)){
            sendData.setEmotion(content);
        }else if ("图片".equals(styleChat)){
            sendData.setPicture(content);
        }
        sendData.setMsgId(msgId);
        sendData.setThirdId(thirdId);
        // uid must be a decimal number; otherwise parseLong throws and no SendData is returned.
        sendData.setUid(Long.parseLong(uid));
        // Chat types 1 and 2 are both sent as type 2; every other value, including 0, is sent as
        // type 1.
        if (Chat_type == 1 || Chat_type == 2) {
            sendData.setType(2);
        } else {
            sendData.setType(1);
        }
        return sendData;
    }

    public ShowData sendData(long time, String msgId,
                             int flg, String uid, String cIcon, long thirdId,
                             String cName, String locality, String className,
                             int Ignore) {
        // flg 0, 3 or 4 builds an author-type "1" entry with only author fields. Any other flg
        // builds author-type "2" and also fills the third-party icon, id, nick, class name and
        // ignore flag from the same arguments.
        if (flg == 3 || flg == 4||flg==0) {
            Showdata = new ShowData();
            Showdata.setAuthorType("1");
            Showdata.setUid(uid);
            Showdata.setAuthorIcon(cIcon);//头像人的
            Showdata.setAuthorId(String.valueOf(thirdId));//头像人的id
            Showdata.setAuthorNick(cName);//头像人的昵称
            Showdata.setmsgId(msgId);//消息的标识
            Showdata.setSend("2"); //1为接收2为发送
            Showdata.setLocality(locality);
            Showdata.setTime(""+time);
        } else {
            Showdata = new ShowData();
            Showdata.setAuthorType("2");
            Showdata.setThirdIcon(cIcon);
            Showdata.setThirdId(String.valueOf(thirdId));
            Showdata.setIgnore(Ignore);
            Showdata.setClassName(className);
            Showdata.setLocality(locality);
            Showdata.setThirdNick(cName);

            Showdata.setUid(uid);
            Showdata.setAuthorIcon(cIcon);//头像人的
            Showdata.setAuthorId(String.valueOf(thirdId));//头像人的id
            Showdata.setAuthorNick(cName);//头像人的昵称
            Showdata.setmsgId(msgId);//消息的标识
            Showdata.setSend("2");//1为接收2为发送
            Showdata.setTime(""+time);
        }
        return Showdata;
    }
    // 显示最终的数据的bean

    /***
     *
     * @param content 消息的内容
     * @param contentId 消息的时间
     * @param voiceDurationn 语音的时长
     * @param mSend 消息的标识
     * @param type 消息的类型 1为文字2为图片3为语音4为表情
     * @param seccess 发送状态
     * @param uid 发送人id
     * @param socialIcon 头像
     * @param thirdId 发送人的id
     * @param thirdNick 发送的名字
     * @param ShowData 要存储的数据
     * @param mHandler 线程
     * */
    public  void ShowDatas(String content, long contentId, int voiceDurationn,
            String mSend, int type, int seccess, String uid,
            String socialIcon, long thirdId, String thirdNick,
            ArrayList<ShowData> ShowData,Handler mHandler) {

        ShowData show_data = new ShowData();
        show_data.setUid(uid);
        show_data.setAuthorIcon(socialIcon);// 给头像
        show_data.setAuthorId(String.valueOf(thirdId));//
        show_data.setAuthorNick(thirdNick);//
        show_data.setmsgId(mSend);//消息id
        show_data.setSend("2");//1为接收2为发送
        show_data.setSuccess(seccess);// 发送状态
        show_data.setTime("" + contentId);
        // Only types 1 to 4 are appended, and each append is followed by a refresh message to the
        // Handler. Any other type builds the record but drops it and sends nothing. add at size()
        // appends to the end.
        if (type == 1) {
            show_data.setWord(content);
            ShowData.add(ShowData.size(), show_data);
            mHandler.sendEmptyMessage(CommonConstantUtils.CHAT_REFRESH_DATA);
        }else if (type==2){
            show_data.setPicture(content);
            ShowData.add(ShowData.size(), show_data);
            mHandler.sendEmptyMessage(CommonConstantUtils.CHAT_REFRESH_DATA);
        }else if (type==3){
            show_data.setVoice(content);
            show_data.setVoiceDurationn(voiceDurationn);
            ShowData.add(ShowData.size(), show_data);
            mHandler.sendEmptyMessage(CommonConstantUtils.CHAT_REFRESH_DATA);
        }else if (type==4){
            show_data.setEmotion(content);
            ShowData.add(ShowData.size(), show_data);
            mHandler.sendEmptyMessage(CommonConstantUtils.CHAT_REFRESH_DATA);
        }
    }


    //聊天整理的消息的生成
    public String MsgId(Context context,String client,int Chat_type){
        String msgId = "";
        String id = (String)SPUtils.get(context,"msgId","");
        // nextInt(999999) gives a value from 0 to 999998.
        int Rand = rand.nextInt(999999);
        // Example: stored counter "41", Chat_type 1, client "abc" and random 123 give
        // "1+abc+123+42", and "42" is saved. With no stored counter, the suffix and the saved
        // value are both 1.
        if (!"".equals(id)){
            msgId = Chat_type+"+"+client+"+"+Rand+"+"+(Integer.parseInt(id)+1);
        }else {
            msgId = Chat_type+"+"+client+"+"+Rand+"+"+"1";
        }
        // The saved counter must stay a decimal string, because parseInt reads it on the next
        // call.
        SPUtils.put(context,"msgId",""+("".equals(id) ? 1 : Integer.parseInt(id)+1));
        return msgId;
    }

}
