/*
 * A listener with one method, which is passed a file name string.
 */
package com.misanix.teacher.connector;

/**
 * 录音结束回调接口
 */
public interface UploadVoice {
    void upload_voice(String mFileName);
}
