package com.misanix.teacher.operation;

import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.dao.GroupChat;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SingleChat;

/**
 * 聊天实例的业务处理
 *
 */
public class ChatExampleOperation {

    private static ChatExampleOperation chatExampleOperation;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static ChatExampleOperation getIntance()
    {
        if(chatExampleOperation==null)
            chatExampleOperation=new ChatExampleOperation();
        return chatExampleOperation;
    }

    /**
     * 在最近聊天界面添加一条最近的消息
     * @param sendData
     */
    public void addMessage(ShowData sendData ,RecentlyMsg r_instance){
        r_instance.add(sendData);
    }

    /**
     * 保存聊天记录到本地数据库
     * @param sendData
     * @param Sign
     * @param chat
     * @param groupChat
     */
    public void saveDataBase(ShowData sendData,final int Sign,SingleChat chat,GroupChat groupChat){
        // Signs 0, 3 and 4 are stored as single chat; any other value, including unknown ones, is
        // stored as group chat.
        switch (Sign) {
            case 0:
            case 3:
            case 4:
                chat.add(sendData);
                break;
            default:
                groupChat.add(sendData);
                break;
        }
    }
}
