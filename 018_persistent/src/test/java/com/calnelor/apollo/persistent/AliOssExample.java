package com.calnelor.apollo.persistent;

import com.calnelor.apollo.persistent.oss.AliOSSClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * AliOSSClient 上传字节与分片上传文件(alioss.properties 指向本机 OSS 替身 stubs/aliyun-oss)
 */
public class AliOssExample {

    public static void main(String[] args) throws Exception {
        System.out.println("uploadStream: " + AliOSSClient.getInstance().uploadStream("hello oss".getBytes(), "reports/r1.txt"));

        // 2.5 MB: 按 1 MB 分 3 片上传
        File file = File.createTempFile("upload", ".bin");
        byte[] data = new byte[2_500_000];
        Arrays.fill(data, (byte) 'a');
        Files.write(file.toPath(), data);
        System.out.println("uploadFile: " + AliOSSClient.getInstance().uploadFile("files/big.bin", file.getPath()));
        file.delete();
        System.exit(0);
    }
}
