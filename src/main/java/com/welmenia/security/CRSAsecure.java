/*
 * Transforms bytes one at a time with modular exponentiation: encrypt maps each unsigned byte to a
 * number packed as 8 little-endian bytes, and decrypt unpacks 8-byte groups and keeps the low byte
 * of each result. The key is a decimal long string whose two 32-bit halves serve as exponent and
 * modulus, and both directions share modularExonentiation.
 */
package com.welmenia.security;

public class CRSAsecure
{

	//加密
	public byte[] encrypt(String keyword,boolean isPublic,byte[]SendArray){
		// The high half of the key is the exponent and the low half is the modulus.
		int e = new Long((Long.valueOf(keyword) & 0xffffffff00000000L)>> 32).intValue();
		int n = new Long((Long.valueOf(keyword) & 0x00000000ffffffffL)).intValue();
		// One input byte yields 8 output bytes, so 3 bytes give 24.
		byte[] dst = new byte[SendArray.length * 8];
		if (SendArray != null && SendArray.length > 0) {
			//公钥加密
			 for(int i=0,len=SendArray.length,j=0;i<len;i++){
					long tepL=modularExonentiation((SendArray[i]&0xff),e,n);
					if (dst != null && dst.length > 0) {
						dst[j++] = (byte) (tepL&0xffL);
						dst[j++] = (byte) ((tepL & 0xff00L) >> 8);
						dst[j++] = (byte) ((tepL & 0xff0000L) >> 16);
						dst[j++] = (byte) ((tepL & 0xff000000L) >> 24);
						dst[j++] = (byte) ((tepL & 0xff00000000L) >> 32);
						dst[j++] = (byte) ((tepL & 0xff0000000000L) >> 40);
						dst[j++] = (byte) ((tepL & 0xff000000000000L) >> 48);
						dst[j++] = (byte) ((tepL & 0xff00000000000000L) >> 56);
					}
				}
			}
		else {
			dst=null;
		}
		
		return dst;
	}
	
	//解密
	public byte[] decrypt(String keyword,boolean isPublic,byte[]SendArray){
		// The split is reversed here: the high half becomes the modulus and the low half the
		// exponent.
		int n= new Long((Long.valueOf(keyword) & 0xffffffff00000000L)>> 32).intValue();
		int d = new Long((Long.valueOf(keyword) & 0x00000000ffffffffL)).intValue();
		byte[] dst = new byte[SendArray.length / 8];
		
		if(SendArray != null && SendArray.length > 0){
			//私钥解密
			int len = SendArray.length;
			// Bytes beyond the last full group of 8 are ignored, so 20 input bytes give 2 output
			// bytes.
			int sLen=len / 8;
			long[] pxxx = new long[sLen];
			for ( int i=0,j=0; i <sLen; i++) {
				long tmpL = 0;
				tmpL |= (SendArray[j++]&0xff);
				tmpL |= ((SendArray[j++]&0xff )<< 8);
				tmpL |= ((SendArray[j++]&0xff )<< 16);
				tmpL |= ((SendArray[j++]&0xff )<< 24);
				tmpL |= ((SendArray[j++]&0xff )<< 32);
				tmpL |= ((SendArray[j++]&0xff )<< 40);
				tmpL |= ((SendArray[j++]&0xff )<< 48);
				tmpL |= ((SendArray[j++]&0xff )<< 56);
				pxxx[i] = modularExonentiation(tmpL, d, n);
				if (dst != null && dst.length > 0) {
					dst[i] = (byte) (pxxx[i] & 0xff);
				}
		    }	       
		}
		else {
			dst=null;
		}
		return dst;
	}
	
	//模幂运算
	private long modularExonentiation(long a1, int b1,int n1) {
		int c = 0; //初始为0
		// b表示次幂，将其进行二进制转换并存储在数组里
		int[]  bin_num = new int[1000];
		long d = 1;
		int k= bianaryTransform(b1, bin_num) - 1; //得到二进制数的最高位数
		for (int i = k;i >= 0;i--) {
			c = 2 * c;
			d = (d * d) % n1;
			if (bin_num[i] == 1) {
				c = c + 1;
				d = (d * a1) % n1;
			}
		}
		return d;
	}
	private int bianaryTransform(int num, int[] bin_num) {

		int count = 0;
		int a = num;
		while (a != 0) {
			bin_num[count] = a % 2;
			a = a / 2;
			count++;
		}
		return count;
	}
}
