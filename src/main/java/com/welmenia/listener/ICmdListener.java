package com.welmenia.listener;

/**
 * 发送各类命令时的回调函数.
 */
public interface ICmdListener {
    /*
     * 处理响应结果.
     * @nCmdID： 命令ID，与发送命令接口的返回值一致
     * @nRet：1：成功；小于等于0：错误号，可以调用Utility.getErrorTips(nRet)获取错误描述
     * @object： 与命令相关的解析结果
     * @sError： 错误描述
     * */
    void onRespResult(int nType, int nCmdID, int nRet, Object object, String sError);
}
