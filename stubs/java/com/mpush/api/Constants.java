package com.mpush.api;

import java.nio.charset.Charset;

/**
 * Stand-in for the com.mpush push client's constants.
 */
public interface Constants {
	Charset UTF_8 = Charset.forName("UTF-8");
}
