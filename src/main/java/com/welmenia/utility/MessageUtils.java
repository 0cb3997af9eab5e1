/*
 * Turns a server reply into MessageBean objects: the "params" object carries parallel
 * semicolon-separated lists, one per field, and entry i of each list belongs to message i. Both
 * methods parse the entries the same way and differ only in when they return null versus an empty
 * list. Any exception while reading or indexing makes them return null.
 */
package com.welmenia.utility;

import android.text.TextUtils;

import com.welmenia.pojo.MessageBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * Returns null when total is 0 or less, or on any parse error; returns an empty list when
     * status is not 1 or tipIdList is empty; otherwise returns one bean per tipId entry.
     */
    public static ArrayList<MessageBean> getMessageList(JSONObject jsonObject){
        ArrayList<MessageBean> list = null;
        try {
            JSONObject jsonObjectParams = jsonObject.getJSONObject("params");
            int status = jsonObjectParams.getInt("status");
            int total = jsonObjectParams.getInt("total");
            // total only gates parsing; the number of beans comes from tipIdList, so total 5 with
            // tipIdList "7;8" still yields two beans.
            if(total > 0){
                list = new ArrayList<>();
                // getString throws if any of these keys is absent, and the catch then turns the
                // whole result into null.
                String tipIdList = jsonObjectParams.getString("tipIdList");
                String tipKindIdList = jsonObjectParams.getString("tipKindIdList");
                String tipKindNameList = jsonObjectParams.getString("tipKindNameList");
                String tipGroupIdList = jsonObjectParams.getString("tipGroupIdList");
                String tipDatetimeList = jsonObjectParams.getString("tipDatetimeList");
                String tipDescList = jsonObjectParams.getString("tipDescList");
                String tipTitleList = jsonObjectParams.getString("tipTitleList");
                // tipIdList is split without a limit, so trailing empty entries are dropped:
                // "1;2;" gives two messages, not three.
                if (status == 1 && !TextUtils.isEmpty(tipIdList)){
                    // The other fields keep trailing empty entries (split with limit -1). Each must
                    // split into at least as many entries as tipId, or indexing throws and the
                    // whole result is null. Example: tipIdList "1;2;3" with tipTitleList "x;y"
                    // returns null.
                    String[] tipId = tipIdList.split(";");
                    String[] tipKindId = tipKindIdList.split(";", -1);
                    String[] tipKindName = tipKindNameList.split(";", -1);
                    String[] tipGroupId = tipGroupIdList.split(";", -1);
                    String[] tipDatetime = tipDatetimeList.split(";", -1);
                    String[] tipDesc = tipDescList.split(";", -1);
                    String[] tipTitle = tipTitleList.split(";", -1);
                    for (int i = 0 ; i < tipId.length ; i ++){
                        MessageBean bean = new MessageBean();
                        // A field is set only when its entry is non-empty and not the text "null";
                        // otherwise the bean keeps its default. Example: tipDescList "5;;null"
                        // gives bean 0 the description "5", while beans 1 and 2 keep the default.
                        if (!TextUtils.isEmpty(tipId[i]) && !"null".equals(tipId[i]))
                            bean.tipId = tipId[i];
                        if (!TextUtils.isEmpty(tipKindName[i]) && !"null".equals(tipKindName[i]))
                            bean.tipKindName = tipKindName[i];
                        if (!TextUtils.isEmpty(tipGroupId[i]) && !"null".equals(tipGroupId[i]))
                            bean.tipGroupId = tipGroupId[i];
                        if (!TextUtils.isEmpty(tipDatetime[i]) && !"null".equals(tipDatetime[i]))
                            bean.tipDatetime = tipDatetime[i];
                        if (!TextUtils.isEmpty(tipDesc[i]) && !"null".equals(tipDesc[i]))
                            bean.tipDesc = tipDesc[i];
                        if (!TextUtils.isEmpty(tipTitle[i]) && !"null".equals(tipTitle[i]))
                            bean.tipTitle = tipTitle[i];
                        if (!TextUtils.isEmpty(tipKindId[i]) && !"null".equals(tipKindId[i]))
                            bean.tipKindId = tipKindId[i];
                        // The bean is added even when every field was skipped, so list positions
                        // stay aligned with tipId entries.
                        list.add(bean);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // A partly filled list is discarded rather than returned.
            list = null;
        }
        return list;
    }

    /**
     * Unlike getMessageList it never reads total, and it creates the list before the status check,
     * so status other than 1 or an empty tipIdList gives an empty list; only an exception gives
     * null.
     */
    public static ArrayList<MessageBean> getLastMessageList(JSONObject jsonObject){
        ArrayList<MessageBean> list = null;
        try {
            JSONObject jsonObjectParams = jsonObject.getJSONObject("params");
            int status = jsonObjectParams.getInt("status");
            list = new ArrayList<>();
            String tipIdList = jsonObjectParams.getString("tipIdList");
            String tipKindIdList = jsonObjectParams.getString("tipKindIdList");
            String tipKindNameList = jsonObjectParams.getString("tipKindNameList");
            String tipGroupIdList = jsonObjectParams.getString("tipGroupIdList");
            String tipDatetimeList = jsonObjectParams.getString("tipDatetimeList");
            String tipDescList = jsonObjectParams.getString("tipDescList");
            String tipTitleList = jsonObjectParams.getString("tipTitleList");
            if (status == 1 && !TextUtils.isEmpty(tipIdList)){
                // Split rules match getMessageList: tipId drops trailing empties, while every
                // other list must have at least as many entries or indexing throws.
                String[] tipId = tipIdList.split(";");
                String[] tipKindId = tipKindIdList.split(";", -1);
                String[] tipKindName = tipKindNameList.split(";", -1);
                String[] tipGroupId = tipGroupIdList.split(";", -1);
                String[] tipDatetime = tipDatetimeList.split(";", -1);
                String[] tipDesc = tipDescList.split(";", -1);
                String[] tipTitle = tipTitleList.split(";", -1);
                for (int i = 0 ; i < tipId.length ; i ++){
                    MessageBean bean = new MessageBean();
                    if (!TextUtils.isEmpty(tipId[i]) && !"null".equals(tipId[i]))
                        bean.tipId = tipId[i];
                    if (!TextUtils.isEmpty(tipKindName[i]) && !"null".equals(tipKindName[i]))
                        bean.tipKindName = tipKindName[i];
                    if (!TextUtils.isEmpty(tipGroupId[i]) && !"null".equals(tipGroupId[i]))
                        bean.tipGroupId = tipGroupId[i];
                    if (!TextUtils.isEmpty(tipDatetime[i]) && !"null".equals(tipDatetime[i]))
                        bean.tipDatetime = tipDatetime[i];
                    if (!TextUtils.isEmpty(tipDesc[i]) && !"null".equals(tipDesc[i]))
                        bean.tipDesc = tipDesc[i];
                    if (!TextUtils.isEmpty(tipTitle[i]) && !"null".equals(tipTitle[i]))
                        bean.tipTitle = tipTitle[i];
                    if (!TextUtils.isEmpty(tipKindId[i]) && !"null".equals(tipKindId[i]))
                        bean.tipKindId = tipKindId[i];
                    list.add(bean);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any missing key, wrong type or short field list ends here with null.
            list = null;
        }
        return list;
    }

}
