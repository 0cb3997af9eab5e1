/*
 * Asks an HTTP dispatch service for a server and reports the result once to the listener as a
 * GET_SERVER response carrying a ServerInfo. The reply's status text is mapped to a result code.
 * Only "IDEL" fills in the IP and port, and any status not listed, or no reply at all, keeps
 * CONNECT_TIMEOUT. Exceptions are printed and the listener is not called.
 */
package com.welmenia.Request;

import com.welmenia.listener.ICmdListener;
import com.welmenia.pojo.ServerInfo;
import com.welmenia.service.HttpService;
import com.welmenia.utility.ConstantValue;

import org.json.JSONObject;

public class HttpServerRequest {

	public static final String[] HTTP_PATH = { "http://login.service.example:8001/MasterController/LogicalServices" };

	
	public static void getServerInfo(ICmdListener iHandle) {
		try {
			int nRet = ConstantValue.CONNECT_TIMEOUT;
			ServerInfo sInfo = new ServerInfo();
			String strRet = HttpService.httpPostRequest(HTTP_PATH[0], null);
			if (strRet != null) {
				JSONObject jsonObject = new JSONObject(strRet);
				String status = jsonObject.getString("status");
				String[] strArray = { "IDEL", "BUSY", "NO_SERVER", "MAX_CONNECT", "ERROR" };					
				for (int index = 0; index < strArray.length; index++) {
					if (strArray[index].equals(status)) {
						// Index 0 gives 0. Every later index n gives -n - 100, so "BUSY" gives
						// -101 and "ERROR" gives -104.
						nRet = -index - ((index > 0) ? 1 : 0) * 100;
						break;
					}
				}
				// 获取服务器地址
				if (nRet == 0) {
					sInfo.setStrIP(jsonObject.getString("ip"));
					// The port arrives as a JSON string and is parsed into an int, so a value that
					// is not numeric throws and the listener is not called.
					sInfo.setnPort(Integer.parseInt(jsonObject.getString("port")));
				}		
			} 
			
			if (iHandle != null) {
				iHandle.onRespResult(ConstantValue.GET_SERVER, 0, nRet, sInfo, "");				
			}  
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
