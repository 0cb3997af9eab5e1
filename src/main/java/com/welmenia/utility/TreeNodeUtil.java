/*
 * Returns the index of the first node in the list whose command id equals nCmdId, scanning
 * linearly, or -1 when none matches.
 */
package com.welmenia.utility;

import com.welmenia.manager.ListNodeInfo;

import java.util.LinkedList;

public class TreeNodeUtil {
	public static int getNodeidPos(LinkedList<ListNodeInfo> mListShowingTreeNodes, int nCmdId) {
		int nPos = -1;
		for (int i = 0; i < mListShowingTreeNodes.size(); i++) {
			int nTempCmdId = mListShowingTreeNodes.get(i).getnCmdId();
			if (nCmdId == nTempCmdId) {
				nPos = i;
				break;
			}
		}
		return nPos;
	}
}
