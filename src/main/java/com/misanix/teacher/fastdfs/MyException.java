/*
 * Checked exception type that carries an optional detail message.
 */
package com.misanix.teacher.fastdfs;

/**
 * 异常类
 */
public class MyException extends Exception {
	public MyException() {

	}

	public MyException(String message) {
		super(message);
	}
}
