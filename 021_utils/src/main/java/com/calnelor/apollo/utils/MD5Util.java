/*
 * Computes MD5 digests as hex strings: for a String (the full 32 characters or the middle 16) or
 * for a file's bytes read through a memory-mapped channel. It also builds cache keys from a
 * target, a method and its arguments. getMD5ByFile opens the stream and passes it to
 * getMD5ByFileInputStream, which maps the bytes, hashes them and releases the mapping. Failures
 * are logged or printed and return "" or null instead of throwing.
 */
package com.calnelor.apollo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class MD5Util {

	/**
	 * Shared logger for the file-hash methods; getHexMD5Str prints stack traces instead.
	 */
	private static Logger logger = LoggerFactory.getLogger(MD5Util.class);
	
	/**
	 * @description：将一个字符串通过MD5算法计算摘要，然后返回16进制字符串。
	 * @param input
	 *            输入
	 * @param bitLength
	 *            为16时返回16位，否则返回32位
	 */
	public static String getHexMD5Str(String input, int bitLength) {
		String code = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the same text can hash differently
			// on JVMs with different default encodings.
			byte[] digest = messageDigest.digest(input.getBytes());
			StringBuffer sb = new StringBuffer(32);
			for (int i = 0; i < digest.length; i++) {
				// Java bytes are signed; adding 256 turns e.g. -1 into 255, so it prints as "ff".
				int unsigned = digest[i];
				while (unsigned < 0)
					unsigned += 256;
				// Pads single-digit values, e.g. 10 becomes "0a", keeping two characters per byte
				// and a 32-character result.
				if (unsigned < 16) {
					sb.append('0');
				}
				sb.append(Integer.toString(unsigned, 16));
			}
			// The 16-character form is characters 8 to 23 of the 32-character hex, that is digest
			// bytes 4 to 11.
			if (bitLength == 16) {
				code = sb.toString().substring(8, 24);
			} else {
				code = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * @description：根据目标串，方法，参数列表等参数生成一个cacheKey。 
	 */
	public static String getCacheKey(String targetName, String methodName,
			Object[] arguments) {
		StringBuffer sb = new StringBuffer();
		sb.append(targetName).append("").append(methodName);
		if ((arguments != null) && (arguments.length != 0)) {
			for (int i = 0; i < arguments.length; i++) {
				sb.append(arguments[i]);
			}
		}
		String temp = sb.toString();
		// Removes every character outside letters, digits and underscore. E.g. target "a.B",
		// method "get" and arguments {1, "x-y"} give "aBget1xy". Inputs that differ only in such
		// characters map to the same key; a null argument appears as "null".
		temp = temp.replaceAll("\\W", "");
		return temp.trim();
	}
	
	/**
	 * 功 能：获取文件的MD5码
	 * @return 执行成功返回MD5码，否则返回null
	 */
	public static String getMD5ByFile(File file){
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The stream is closed here in finally; the delegate closes only its channel.
			value = getMD5ByFileInputStream(in);
		} catch(Exception e){
			logger.error("文件MD5转换异常：", e);
		} finally {
			if(null != in){
				try {
					in.close();
				} catch (IOException e) {
					logger.error("文件输入流关闭异常：", e);
				}
			}
		}
		return value;
	}
	
	/**
	 * 功 能：获取输入流对应文件的MD5码
	 * @return 执行成功返回MD5码，否则返回null
	 */
	public static String getMD5ByFileInputStream(FileInputStream fileInputStream){
		String value = null;
		FileChannel ch = null;
		try {
			ch = fileInputStream.getChannel(); 
			// Maps read-only, from offset 0, as many bytes as available() reports; for a freshly
			// opened stream that is the whole file.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, fileInputStream.available());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 reads the digest as a positive number. %032x restores the leading zeros
			// that BigInteger drops, so the result is always 32 lowercase hex characters.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);

			// 释放映射的内存
			Method unmapMethod = sun.misc.Unsafe.class.getMethod("invokeCleaner", java.nio.ByteBuffer.class);
		    // Frees the mapping at once by calling Unsafe.invokeCleaner on the instance read from
		    // its static field theUnsafe. value is already set, so a failure here is logged but
		    // the digest is still returned.
		    unmapMethod.invoke(org.apache.commons.lang3.reflect.FieldUtils.readStaticField(sun.misc.Unsafe.class, "theUnsafe", true), byteBuffer);
		} catch (FileNotFoundException e) {
			logger.error("找不到输入流文件：", e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error("输入文件流异常：", e.getMessage());
		} catch (NoSuchMethodException e) {
			logger.error("反射：找不到方法：", e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("反射：访问权限异常：", e.getMessage());
		} catch (InvocationTargetException e) {
			logger.error("反射：调用异常：", e.getMessage());
		} finally {
			if(ch != null){
				try {
					ch.close();
					ch = null;
				} catch (IOException e) {
					logger.error("关闭通道异常：", e);
				}
			}
		}
		return value;
	}

	
	public static void main(String[] args) {
		try{
			System.out.println(MD5Util.getHexMD5Str("1234", 16));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
