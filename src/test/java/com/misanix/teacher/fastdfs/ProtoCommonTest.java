package com.misanix.teacher.fastdfs;

import static org.junit.Assert.assertEquals;

import com.misanix.teacher.utils.DDWXUrl;

import org.junit.Test;

public class ProtoCommonTest {

	/** The file server's token: lowercase hex MD5 of file id + secret key + ts. */
	@Test
	public void tokenIsMd5OfIdKeyAndTime() throws Exception {
		String key = DDWXUrl.secret_key;
		DDWXUrl.secret_key = "abc";
		try {
			assertEquals("cef62c07c1214c3a0586f37b07e6651b",
					ProtoCommon.getToken("/FdfsHttp/fdfs_uploadFile.action", 1500000000));
		} finally {
			DDWXUrl.secret_key = key;
		}
	}
}
