/*
 * Registers a node with an empty child list and checks that stepping to the next or previous
 * camera from it gives null both ways.
 */
package com.welmenia.utility;

import static org.junit.Assert.assertNull;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmenia.manager.ListNodeInfo;

/** Stepping through the cameras of a node. */
@RunWith(RobolectricTestRunner.class)
public class GlobalValueTest {
	@Test
	public void aNodeWithoutCamerasHasNoNextOrPrevious() {
		GlobalValue.getInstance().addChildNodes("empty", new LinkedList<ListNodeInfo>());
		assertNull(GlobalValue.getInstance().getNextDevice("cam", "empty"));
		assertNull(GlobalValue.getInstance().getPreviousDevice("cam", "empty"));
	}
}
