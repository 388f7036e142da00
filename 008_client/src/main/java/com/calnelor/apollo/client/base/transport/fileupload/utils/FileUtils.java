/*
 * Small text-file helpers: one reads a file into a set of its distinct lines, the other appends
 * one line to the end of a file. Both log I/O errors instead of throwing them.
 */
package com.calnelor.apollo.client.base.transport.fileupload.utils;

import com.calnelor.apollo.utils.ErrorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Returns a HashSet, so duplicate lines collapse and line order is lost. A missing or
     * unreadable file is logged and yields an empty or partial set.
     */
    public static Set<String> readFileByLines(String filePath) {
        Set<String> set = new HashSet<>();
        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String linStr = null;
            int line = 1;
            while ((linStr = reader.readLine()) != null) {
                set.add(linStr);
                line++;
            }
        } catch (IOException e) {
            logger.error(ErrorUtil.getStackMsg(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    logger.error(ErrorUtil.getStackMsg(e1));
                }
            }
        }
        return set;
    }

    public static void appendWrite(String filePath, String content) {
        RandomAccessFile randomFile = null;
        try {
            // Mode "rw" creates the file when it does not exist, so appending to a new path starts
            // from an empty file.
            randomFile = new RandomAccessFile(filePath, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            //将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // writeBytes keeps only the low eight bits of each char, so the content is written as
            // one byte per character, followed by a CRLF line end.
            randomFile.writeBytes(content + "\r\n");
            randomFile.close();
        } catch (IOException e) {
            logger.error(ErrorUtil.getStackMsg(e));
        } finally {
            if (null != randomFile) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    logger.error(ErrorUtil.getStackMsg(e));
                }
            }
        }
    }
}
