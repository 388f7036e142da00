/*
 * Stores and reads text on local disk, either as whole UTF-8 files under a configured base
 * directory or as byte ranges through memory-mapped access. save builds a path from the base
 * directory, table name and current hour, writes the data to a file named by a generated id, and
 * returns that path for loadByOssKey or load to read back. fileWrite and fileRead work on any file
 * at a caller-given offset. Each method logs IOExceptions instead of throwing and returns a
 * fallback: null, zero or an empty string.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.service.DiskFileDataService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DiskFileDataServiceImpl implements DiskFileDataService {


    private static final Logger log = LoggerFactory.getLogger(DiskFileDataServiceImpl .class);

    /**
     * Injected from data.store.commonpath; the setter can replace it, and save reads it on every
     * call, so a change affects only later saves.
     */
    @Value("${data.store.commonpath}")
    private String commonpath;


    private final String suffix = ".text";


    @Override
    public void setCommonpath(String commonpath) {
        this.commonpath = commonpath;
    }

    @Override
    public String save(String data, String table) {
        String id =  SnowflakeIdWorker.getId();
        // The yyyyMMddHH pattern gives one folder per hour, so all files saved for a table within
        // the same hour share a directory.
        String date = DateUtils.format(new Date(), "yyyyMMddHH");

        // With commonpath "/data" and table "orders" the file lands at
        // /data/orders/<hour>/<id>.text.
        String folderPath = commonpath + File.separator + table + File.separator + date;
        String filePath = folderPath + File.separator + id + suffix;
        FileOutputStream outputStream = null;
        try {
            File folder = new File(folderPath);
            // The result is ignored; if the folders cannot be created, the FileOutputStream
            // constructor throws FileNotFoundException and save returns null.
            folder.mkdirs();
            outputStream = new FileOutputStream(filePath);
            outputStream.write(data.getBytes("UTF-8"));
            // This full path is the key later passed to loadByOssKey.
            return filePath;
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
        }
        // Reached only after an exception has been logged.
        return null;
    }


    @Override
    public String loadByOssKey(String ossKey) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(ossKey);
            // Bytes are gathered in 1024-byte chunks and decoded once at the end, so a multi-byte
            // UTF-8 character split across two chunks still decodes correctly.
            byte[] bytes = new byte[1024];
            int length = -1;
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((length = inputStream.read(bytes)) != -1) {
                sb.write(bytes, 0, length);
            }
            return sb.toString("UTF-8");
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
        }
        return null;
    }


    @Override
    public String load(String table, String date, String filePath) {
        FileInputStream inputStream = null;
        try {
            // Reads the whole file the same way as loadByOssKey.
            inputStream = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            int length = -1;
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((length = inputStream.read(bytes)) != -1) {
                sb.write(bytes, 0, length);
            }
            return sb.toString("UTF-8");
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
        }
        return null;
    }

    @Override
    public long fileWrite(String filePath, byte[] content, int index) {
        long result = 0;
        File file = new File(filePath);
        RandomAccessFile randomAccessTargetFile = null;
        FileChannel targetFileChannel = null;
        MappedByteBuffer map = null;
        // Mapping READ_WRITE grows the file to at least max(1024, index + content.length) bytes;
        // writing 10 bytes at index 0 leaves a 1024-byte file, and the extra bytes are part of it
        // from then on.
        try {
            //创建文件的访问读写对象
            randomAccessTargetFile = new RandomAccessFile(file, "rw");
            //打开文件通道
            targetFileChannel = randomAccessTargetFile.getChannel();
            //映射文件内存（堆外内存）
            map = targetFileChannel.map(FileChannel.MapMode.READ_WRITE, 0,
                    Math.max(1024, index + content.length)); // 至少1024为预留空间
            //设置开始写的位置
            map.position(index);
            //写数据到通道中
            map.put(content);
            // After put, the position is index + content.length; writing 20 bytes at index 100
            // returns 120, usable as the next write's index.
            result = map.position();
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } finally {
            // Closing the RandomAccessFile also closes its channel; the mapped buffer itself stays
            // valid after that.
            if (randomAccessTargetFile != null) {
                try {
                    randomAccessTargetFile.close();
                } catch (IOException e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
        }
        return result;
    }

    @Override
    public String fileRead(String filePath, long position, long size) {
        File file = new File(filePath);
        RandomAccessFile randomAccessTargetFile = null;
        FileChannel targetFileChannel = null;
        MappedByteBuffer map = null;
        try {
            // Opened "rw" because the region is mapped READ_WRITE; a region reaching past the end
            // of the file grows the file.
            randomAccessTargetFile = new RandomAccessFile(file, "rw");
            targetFileChannel = randomAccessTargetFile.getChannel();
            // Maps bytes from position up to position + size; position 100 and size 20 yields
            // bytes 100 to 119.
            map = targetFileChannel.map(FileChannel.MapMode.READ_WRITE,
                    position, size);
            //开启至少10K的空间
            byte[] byteArr = new byte[Math.max(10240, (int) size)];
            //将通道内的字节读取到byteArr中，有几个字节数读取几个，偏移量是0
            map.get(byteArr, 0, (int) size);
            //转换格式
            return new String(byteArr, 0, (int) size);
        } catch (IOException e) {
            log.error(ErrorUtils.getStackMsg(e));
        } finally {
            if (randomAccessTargetFile != null) {
                try {
                    randomAccessTargetFile.close();
                } catch (IOException e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
        }
        // An empty string, unlike the null returned by the load methods, marks a failed read here.
        return "";
    }

}
