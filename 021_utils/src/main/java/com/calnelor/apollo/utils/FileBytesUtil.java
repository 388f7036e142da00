package com.calnelor.apollo.utils;

import com.jcraft.jzlib.DeflaterOutputStream;
import com.jcraft.jzlib.InflaterInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字节压缩（zlib）与十六进制转换
 */
public class FileBytesUtil {

    private static Logger logger = LoggerFactory.getLogger(FileBytesUtil.class);

    /**
     * 压缩，失败返回 null
     */
    public static byte[] jzlib(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream zOut = new DeflaterOutputStream(out)) {
            zOut.write(bytes);
        } catch (IOException e) {
            logger.error(ErrorUtil.getStackMsg(e));
            return null;
        }
        return out.toByteArray();
    }

    /**
     * 解压，失败返回 null
     */
    public static byte[] unjzlib(byte[] bytes) {
        try (InflaterInputStream zIn = new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            return IOUtil.changeFileToByte(zIn);
        } catch (IOException e) {
            logger.error(ErrorUtil.getStackMsg(e));
            return null;
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
