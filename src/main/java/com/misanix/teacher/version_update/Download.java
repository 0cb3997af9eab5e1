/*
 * Downloads an update package over HTTP into a file named Teacher.apk in the app's external files
 * folder, and reports progress through the given Handler. The call blocks on the network for the
 * whole transfer. Each chunk read sends a BE_BEING_DOWNLOAD message whose arg1 holds the percent
 * done, and INFORM_TALL follows once the file is closed. Any exception, including a non-200
 * status, is caught and ends in a message with what = 21 instead.
 */
package com.misanix.teacher.version_update;

import android.os.Handler;
import android.os.Message;

import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.utils.CommonConstantUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Download {
	// 从服务器下载更新APK
	public static void loadFile(String path,Handler mHandler) {
		try {
			String strVersionUrl = path;
			if(!strVersionUrl.startsWith("http://") && !strVersionUrl.startsWith("https://")){
				strVersionUrl = "http://" + strVersionUrl;
			}

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(strVersionUrl);
			HttpResponse response = client.execute(get);
			// Any status other than 200 is turned into an IOException, so it takes the same
			// failure path as a network error.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("下载失败: " + response.getStatusLine());
			}
			HttpEntity entity = response.getEntity();
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				
				// the app's own folder, not the shared top of the storage that any app may write to
				File file = new File(MyApplication.getIntance().getExternalFilesDir(null),"Teacher.apk");
				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024]; // the length is -1 when the server does not send it
				float count = 0; // 已经读取的字节总数
				int ch = -1;   //读取流的buf字节数
				int pregress_cont = 0;// 进度条进度
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// The percent is count / length * 100, truncated: with 2,048 of 8,192 bytes
					// read, arg1 is 25. When the length is unknown, arg1 stays 0 for the whole
					// download.
					pregress_cont = length > 0 ? (int) (count / length * 100) : 0;
					
					Message mes = new Message();
					mes.arg1 = pregress_cont;
					mes.what = CommonConstantUtils.BE_BEING_DOWNLOAD;
					mHandler.sendMessage(mes);
					
				}
			}
			fileOutputStream.flush(); //写入缓存
			if (fileOutputStream != null) {
				fileOutputStream.close();//关闭流
			}

			// This is sent only after every chunk has been written and the stream closed, so the
			// receiver can use the file at once.
			mHandler.sendEmptyMessage(CommonConstantUtils.INFORM_TALL);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(21); // 下载失败
		}
	}
}
