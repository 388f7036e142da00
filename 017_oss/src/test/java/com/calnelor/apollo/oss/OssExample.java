package com.calnelor.apollo.oss;

import com.aliyun.oss.model.OSSObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.oss.core.ApolloOssServe;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * ApolloOssServe 异步写 OSS 再读回(oss.properties 指向本机 OSS 替身 stubs/aliyun-oss)
 */
public class OssExample {

    public static void main(String[] args) throws Exception {
        ApolloOssServe serve = ApolloOssServe.getInstance();
        SealedMessage message = new SealedMessage(new SealedMessage.Header("u1", "sellerInvoicePush", new HashMap<>()),
                new SealedMessage.Payload("{\"invoiceNo\":\"10814010\"}"));
        System.out.println("put2oss message: " + serve.put2oss(message));
        System.out.println("put2oss string: " + serve.put2oss("note-1", "发票已开具"));

        SealedMessage back = null;
        for (int i = 0; i < 50 && null == back; i++) {
            Thread.sleep(200);
            back = serve.get4oss(message.getHeader().getMsgId());
        }
        System.out.println("get4oss: " + back);
        System.out.println("fetch4oss tmp_note-1: " + serve.fetch4oss("tmp_note-1"));

        String url = serve.putFile2oss(new ByteArrayInputStream("%PDF-1.4 ...".getBytes(StandardCharsets.UTF_8)),
                "发票.pdf", "application/pdf", "files/inv-1.pdf");
        System.out.println("putFile2oss: " + url);
        try (OSSObject object = serve.fetch4ossObj("files/inv-1.pdf")) {
            System.out.println("fetch4ossObj: " + object.getObjectMetadata().getContentType() + " "
                    + new String(object.getObjectContent().readAllBytes(), StandardCharsets.UTF_8));
        }
        System.exit(0);
    }
}
