package com.bridanor.common.util;

import com.bridanor.common.log.GLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream into a byte array and closes it; null when reading fails.
	 */
	public static byte[] stream2ByteArray(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = -1;
		byte[] buf = new byte[16384];
		try {
			// Loops until read returns -1; each chunk of up to 16384 bytes is copied as it is
			// read.
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
		} catch (IOException e) {
			GLogUtil.error("stream2ByteArray fail", e);
			return null;
		} finally {
			try {
				bos.close();
				is.close();
			} catch (IOException e) {
				try{
					is.close();
					}catch(IOException e2){
						e2.printStackTrace();
					}
			}
		}
		return bos.toByteArray();
	}
	
	/**
	 * Reads the whole stream as a UTF-8 string; null when reading fails.
	 */
	public static String stream2String(InputStream is){
		java.util.Scanner s = new java.util.Scanner(is,"UTF-8").useDelimiter("\\A");  
		String text = s.hasNext() ? s.next() : "";
		return s.ioException() == null ? text : null;
	}
}
