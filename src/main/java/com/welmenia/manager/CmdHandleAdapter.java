/*
 * Gives CmdHandleListener an empty onCameraInfoRet, so an anonymous subclass compiles without
 * overriding anything.
 */
package com.welmenia.manager;

import com.welmenia.listener.CmdHandleListener;

/**
 * 不是所有的业务都需要处理所有回调，因此，最好使用适配器：CmdHandleAdapter
 */
public abstract class CmdHandleAdapter implements CmdHandleListener {
	public CmdHandleAdapter() {}
	@Override
	public void onCameraInfoRet(int nRet, CameraInfo cameraInfo, String sError) {}
}
