/*
 * Callback contract for returning an object with an integer id.
 */
package com.misanix.teacher.net;

public interface BackData {

	void Chat_backData(Object obj, int id);

}
