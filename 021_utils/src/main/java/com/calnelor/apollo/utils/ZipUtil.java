/*
 * Builds and extracts zip archives on disk, and shrinks or restores the payload of a
 * SealedMessage. doZip walks a file or directory tree through the recursive addEntry, writing each
 * regular file as an entry named by its relative path. unzip writes the entries back into the
 * archive's own directory and returns the paths it wrote. compress turns a payload into a string
 * (JSON for non-string objects) and, above 100 * 1024 characters, runs it through
 * FileBytesUtil.jzlib and hex-encodes the result. decompress undoes these steps; the two message
 * methods talk to each other only through keys in the header's others map.
 */
package com.calnelor.apollo.utils;

import com.calnelor.apollo.msg.SealedMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {

    private static Logger logger = LoggerFactory.getLogger(ZipUtil.class);

    /**
     * Header key holding the payload's runtime class name; compress writes it for non-string
     * payloads, and decompress reads it and then removes it.
     */
    public static final String CLIENT_CLAZZ_NAME = "clazzName";
    /**
     * Flag value compared by decompress; compress writes the literal "true", which equals it.
     */
    public static final String BOOL_TRUE = "true";
    /**
     * Header key marking a hex-encoded compressed payload; compress skips any message where it is
     * already set, so a message is never compressed twice.
     */
    public static final String CLIENT_BIG_DATA_COMPRESS = "bigDataCompress";


    /**
     * 压缩文件和文件夹
     * @param filePath	待压缩的文件路径
     * @return	返回压缩后的文件
     */
    public static File doZip(String filePath){
        // Stays null when the source path does not exist, so callers get null back for a missing
        // path.
        File target = null;
        File source = new File(filePath);
        if(source.exists()){
            // 压缩文件名=源文件名.zip
            String zipName = source.getName()+".zip";
            // The archive sits beside its source, e.g. /data/logs becomes /data/logs.zip.
            target = new File(source.getParent(), zipName);
            if(target.exists()){
                target.delete();	// 删除旧的文件
            }
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                fos = new FileOutputStream(target);
                zos = new ZipOutputStream(new BufferedOutputStream(fos));
                // 添加对应的文件Entry
                addEntry("/", source, zos);
            } catch (IOException e) {
                // On an I/O failure the error is only logged, and the partly written target file
                // is still returned.
                logger.error(ErrorUtil.getStackMsg(e));
            }finally{
                //关闭流
                IOUtil.closeQuietly(zos, fos);
            }
        }
        return target;
    }

    /**
     * 扫描添加文件Entry
     * @param base 当前目录前缀
     * @param source 待添加的文件或目录
     * @param zos 压缩输出流
     * @throws IOException
     */
    private static void addEntry(String base,File source,ZipOutputStream zos) throws IOException{
        // 按目录分级，形如：/aaa/bbb.txt
        String entry = base+source.getName();
        // Directories add no entry of their own, only the files under them, so an empty directory
        // leaves nothing in the archive. Because base starts as "/", a directory logs holding
        // a.txt yields the entry "/logs/a.txt".
        if(source.isDirectory()){
            for(File file:source.listFiles()){
                // 递归列出目录下的所有文件，添加文件Entry
                addEntry(entry+"/", file, zos);
            }
        }else{
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try{
                // The 10 KB buffer size is also used as the BufferedInputStream's internal size.
                byte[] buffer = new byte[1024*10];
                fis = new FileInputStream(source);
                bis = new BufferedInputStream(fis,buffer.length);
                int read = 0;
                // The entry must be opened before its bytes are written and closed after them, or
                // the bytes would land in the wrong entry.
                zos.putNextEntry(new ZipEntry(entry));
                // read：当前循环读取到的字节数
                while((read=bis.read(buffer, 0, buffer.length))!=-1){
                    zos.write(buffer, 0, read);
                }
                zos.closeEntry();
            }finally{
                // 关闭资源
                IOUtil.closeQuietly(bis,fis);
            }
        }


    }


    /**
     * 解压zip文件
     * @param filePath 待解压的zip文件路径
     * @return 解压后的文件
     */
    public static List<String> unzip(String filePath){
        File source = new File(filePath);
        List<String> targetPaths = new ArrayList<>();
        // A missing archive yields an empty list rather than null.
        if(source.exists()){
            ZipInputStream zis = null;
            BufferedOutputStream bos = null;
            try {
                zis = new ZipInputStream(new FileInputStream(source));
                ZipEntry entry = null;

                // The canonical form of the archive's directory is resolved once and serves as the
                // containment root for every entry.
                String destDir = source.getAbsoluteFile().getParentFile().getCanonicalPath();
                while((entry=zis.getNextEntry())!=null){
                    // Directory entries are skipped; the directories they name are created later
                    // as parents of the files inside them.
                    if(entry.isDirectory()){
                        continue;
                    }
                    File target = new File(source.getAbsoluteFile().getParentFile(), entry.getName());
                    // Canonicalizing resolves "..", so an entry such as "../x.txt" falls outside
                    // destDir and aborts extraction through the catch below. Path.startsWith
                    // compares whole name elements, so /data2/f does not count as inside /data.
                    if(!target.getCanonicalFile().toPath().startsWith(destDir)){
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    if(!target.getParentFile().exists()){
                        // 创建文件父目录
                        target.getParentFile().mkdirs();
                    }
                    // 写入文件
                    bos = new BufferedOutputStream(new FileOutputStream(target));
                    int read = 0;
                    byte[] buffer = new byte[1024*10];
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while((read=zis.read(buffer, 0, buffer.length))!=-1){
                        bos.write(buffer, 0, read);
                    }
                    // The recorded path is built from the archive's directory and the entry name,
                    // not from its canonical form.
                    targetPaths.add(target.getPath());
                    bos.flush();
                    bos.close();
                }
                zis.closeEntry();
            } catch (IOException e) {
                // On any failure, including the containment check, the error is logged and the
                // paths written so far are still returned.
                logger.error(ErrorUtil.getStackMsg(e));
            }finally{
                //关闭流
                IOUtil.closeQuietly(zis,bos);
            }
        }
        return targetPaths;
    }

    /**
     * Acts only when the header flag equals "true" and a payload object exists; otherwise it
     * returns a serialized deep copy. The result shares the header object of the message passed
     * in.
     */
    public static SealedMessage decompress(SealedMessage sealedMessage) {
        SealedMessage resultMessage = null;
        try {
            if(BOOL_TRUE.equals(sealedMessage.getHeader().getOthers().get(CLIENT_BIG_DATA_COMPRESS)) && null != sealedMessage.getPayload() && null != sealedMessage.getPayload().getObj()){
                // The payload is taken to be the hex text that compress produced with
                // bytesToHexString.
                String hexString = sealedMessage.getPayload().getObj().toString();
                if(StringUtils.isNotBlank(hexString)){
                    byte[] compressBytes = FileBytesUtil.hexStringToByte(hexString);
                    // If any stage yields null or empty bytes, resultMessage stays null, so the
                    // caller gets null rather than the input.
                    if(null != compressBytes && compressBytes.length > 0){
                        byte[] oriBytes = FileBytesUtil.unjzlib(compressBytes);
                        if(null != oriBytes && oriBytes.length > 0){
                            String oriString = new String(oriBytes, StandardCharsets.UTF_8);
                            // The flag is removed from the shared header, so the returned message
                            // no longer reads as compressed.
                            sealedMessage.getHeader().getOthers().remove(CLIENT_BIG_DATA_COMPRESS);
                            // A class name is present only when compress turned a non-string
                            // object into JSON.
                            if(StringUtils.isNotBlank(sealedMessage.getHeader().getOthers().get(CLIENT_CLAZZ_NAME))){
                                try {
                                    // The stored name is passed through MsgUtils.checkAllowedClass
                                    // before loading, and the JSON is then parsed into that type.
                                    Class clazz = Class.forName(MsgUtils.checkAllowedClass(sealedMessage.getHeader().getOthers().get(CLIENT_CLAZZ_NAME)));
                                    sealedMessage.getHeader().getOthers().remove(CLIENT_CLAZZ_NAME);
                                    resultMessage = new SealedMessage(sealedMessage.getHeader(),new SealedMessage.Payload(JacksonUtil.getInstance().fromJson(oriString, clazz)));
                                } catch (ClassNotFoundException | SecurityException e) {
                                    // If the class cannot be loaded, the raw JSON string becomes
                                    // the payload, and the class-name key stays in the header.
                                    resultMessage = new SealedMessage(sealedMessage.getHeader(),new SealedMessage.Payload(oriString));
                                }
                            }else{
                                resultMessage = new SealedMessage(sealedMessage.getHeader(),new SealedMessage.Payload(oriString));
                            }

                        }
                    }
                }
            }else{
                resultMessage = SerializationUtils.clone(sealedMessage);
            }


        } catch (Exception e) {
            // Other failures, such as bad hex or JSON that does not fit the type, are logged and
            // null is returned.
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return resultMessage;
    }


    /**
     * Returns the same instance untouched when there is no payload or the message is already
     * flagged. Any header keys added below go onto the caller's header, which the result shares.
     */
    public static SealedMessage compress(SealedMessage sealedMessage) {
        SealedMessage resultMessage = null;
        if(null != sealedMessage.getPayload() && null != sealedMessage.getPayload().getObj() && StringUtils.isBlank(sealedMessage.getHeader().getOthers().get(CLIENT_BIG_DATA_COMPRESS))) {
            String payload_str;
            // Strings pass through as they are. Other objects become JSON, and their class name is
            // recorded so decompress can rebuild the type.
            if (sealedMessage.getPayload().getObj() instanceof String) {
                payload_str = sealedMessage.getPayload().getObj().toString();
            } else {
                payload_str = JacksonUtil.getInstance().toJson(sealedMessage.getPayload().getObj());
                sealedMessage.getHeader().getOthers().put(CLIENT_CLAZZ_NAME, sealedMessage.getPayload().getObj().getClass().getName());
            }
            int length = payload_str.length();
            // The length counts characters, not UTF-8 bytes. It is stored before the threshold
            // check, so uncompressed copies carry it too.
            sealedMessage.getHeader().getOthers().put("SOURCE_PAYLOAD_LENGTH", length + "");
            // 超过100k
            if (length > 100 * 1024) {
                try {
                    byte[] bytes = FileBytesUtil.jzlib(payload_str.getBytes(StandardCharsets.UTF_8));
                    // 超过1MB
                    if (bytes.length > 1 * 1024 * 1024) {
                        logger.error("msgId:{} 压缩后文件字节过大:{},消息内容:{}", sealedMessage.getHeader().getMsgId(), bytes.length, JacksonUtil.getInstance().toJson(sealedMessage));
                    } else {
                        String hexString = FileBytesUtil.bytesToHexString(bytes);
                        if (StringUtils.isNotBlank(hexString)) {
                            // The literals here equal CLIENT_BIG_DATA_COMPRESS and BOOL_TRUE,
                            // which is what lets decompress recognize the payload.
                            sealedMessage.getHeader().getOthers().put("bigDataCompress", "true");
                            resultMessage = new SealedMessage(sealedMessage.getHeader(), new SealedMessage.Payload(hexString));
                        }
                    }
                } catch (Exception e) {
                    // A compression failure is logged with the message id and full JSON, and null
                    // is returned.
                    logger.error("msgId:{} 压缩异常:{},消息内容:{}",sealedMessage.getHeader().getMsgId(), ErrorUtil.getStackMsg(e), JacksonUtil.getInstance().toJson(sealedMessage));
                }

            } else {
                // A payload under the threshold yields a serialized deep copy, which includes the
                // header keys added above.
                resultMessage = SerializationUtils.clone(sealedMessage);
            }
        } else {
            resultMessage = sealedMessage;
        }
        return resultMessage;
    }

    /**
     * Round-trips a sample message parsed from JSON through compress and decompress, then prints
     * the result.
     */
    public static void main(String[] args) throws Exception {
        SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson("{\"header\":{\"userId\":\"1803c97e-f4c2-419e-8dc1-20457b18f997\",\"requestName\":\"keepAlived1\",\"others\":{\"athena_sellerTenantCode\":\"DemoTenant\",\"athena_transmissionMode\":\"through\",\"clientAddress\":\"203.0.113.10:48658\",\"payLoadId\":\"203.0.113.10:48658\",\"interfaceType\":\"EDCBus\",\"athena_purcharserTenantCode\":\"\",\"ApolloSellerName\":\"示例商户甲\",\"pdfUrl\":\"http://203.0.113.20:8080/litchi/pdf/downloadFile.jsp?request=REQUEST_PLACEHOLDER\",\"athena_businessNo\":\"10814010\",\"905sellerInvoicePush\":\"[\\\"901##sellerInvoicePush\\\",\\\"62d63462-ceb2-4d10-a25b-bc84bd815bac##sellerInvoicePush\\\",\\\"560605a0-3539-4c5c-8fb4-3192e3127564##sellerInvoicePush\\\",\\\"8856fa10-3f95-478c-9580-486924e1686e##sellerInvoicePush\\\",\\\"b8e52d97-05ab-4bbd-bf49-3234fee5538d##sellerInvoicePush\\\",\\\"696117aa-6bac-414e-9209-da91fa14d904##sellerInvoicePush\\\"]\",\"athena_interfaceType\":\"invoiceSellerPush\",\"athena_purchaserCode\":\"\",\"athena_sellerCode\":\"AWJQP55293\",\"groupFlag\":\"DemoTenant\",\"athena_businessId\":\"e1f04dc8-1736-4291-b97f-49d9d2cc85c3\"},\"msgId\":\"0496685a-2f56-4fc6-af8e-339d8cdbce6f_905\",\"createTime\":\"2017-08-14 18:09:36\",\"type\":\"data\",\"payLoadId\":null},\"payload\":{\"obj\":\"{\\\"sellerInvoiceMain\\\":{\\\"invoicerName\\\":\\\"示例商户\\\",\\\"purchaserBankAccount\\\":\\\"\\\",\\\"sellerName\\\":\\\"示例商户甲\\\",\\\"sellerNo\\\":\\\"6003\\\",\\\"sellerAddress\\\":\\\"示例市示例区示例路1号\\\",\\\"remark\\\":\\\"\\\",\\\"tenantCode\\\":\\\"DemoTenant\\\",\\\"purchaserAddress\\\":\\\"\\\",\\\"purchaserNo\\\":\\\"\\\",\\\"purchaserBankInfo\\\":\\\" \\\",\\\"sellerBankInfo\\\":\\\"招商银行股份有限公司广州海珠支行 123456789\\\",\\\"sellerAddrTel\\\":\\\"示例市示例区示例路1号 000-00000000\\\",\\\"redNotificationNo\\\":\\\" \\\",\\\"invoiceType\\\":\\\"ce\\\",\\\"sellerTel\\\":\\\"000-00000000\\\",\\\"invoiceNo\\\":\\\"10814010\\\",\\\"cashierName\\\":\\\"测试1\\\",\\\"originInvoiceCode\\\":\\\"\\\",\\\"amountWithoutTax\\\":330.0,\\\"settlementNo\\\":\\\"20170814180928444SQK\\\",\\\"purchaserTel\\\":\\\"\\\",\\\"invoiceCode\\\":\\\"3100012345\\\",\\\"purchaserName\\\":\\\"示例商户\\\",\\\"purchaserBankName\\\":\\\"\\\",\\\"taxRate\\\":10.6,\\\"sellerTaxNo\\\":\\\"910000000000000000\\\",\\\"purchaserTaxNo\\\":\\\"123456789987654\\\",\\\"originInvoiceNo\\\":\\\"\\\",\\\"sellerBankAccount\\\":\\\"123456789\\\",\\\"purchaserAddrTel\\\":\\\"\\\",\\\"paperDrewDate\\\":\\\"20170814\\\",\\\"checkerName\\\":\\\"测试2\\\",\\\"taxAmount\\\":31.64,\\\"amountWithTax\\\":330.0,\\\"sellerBankName\\\":\\\"招商银行股份有限公司广州海珠支行\\\",\\\"status\\\":\\\"1\\\",\\\"eUrl\\\":\\\"http://203.0.113.20:8080/litchi/pdf/downloadFile.jsp?request=REQUEST_PLACEHOLDER\\\"},\\\"sellerInvoiceDetails\\\":[{\\\"unitPrice\\\":100,\\\"amountWithoutTax\\\":100.0,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"6010000000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0007\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":0.0,\\\"cargoName\\\":\\\"预付卡100元2017版\\\",\\\"taxAmount\\\":0.0,\\\"amountWithTax\\\":100.0},{\\\"unitPrice\\\":17.09,\\\"amountWithoutTax\\\":17.09,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223020000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0006\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"兰侬胎盘蛋白护肤乳液\\\",\\\"taxAmount\\\":2.91,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":51.28,\\\"amountWithoutTax\\\":51.28,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070301190000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0005\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"滴露消毒药水1200毫升\\\",\\\"taxAmount\\\":8.72,\\\"amountWithTax\\\":60.0},{\\\"unitPrice\\\":18.87,\\\"amountWithoutTax\\\":18.87,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"3079900000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0004\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":6.0,\\\"cargoName\\\":\\\"会员费-第二版会员卡\\\",\\\"taxAmount\\\":1.13,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":8.55,\\\"amountWithoutTax\\\":8.55,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030201030000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0003\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"雀巢奇巧黑巧克力四指二片35克X2\\\",\\\"taxAmount\\\":1.45,\\\"amountWithTax\\\":10.0},{\\\"unitPrice\\\":34.19,\\\"amountWithoutTax\\\":34.19,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223040000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0002\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"露华浓丰妍诱吻唇膏80024522 4克\\\",\\\"taxAmount\\\":5.81,\\\"amountWithTax\\\":40.0},{\\\"unitPrice\\\":25.64,\\\"amountWithoutTax\\\":25.64,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1060512990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0001\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"美妮盛宴手机链(手链型)\\\",\\\"taxAmount\\\":4.36,\\\"amountWithTax\\\":30.0},{\\\"unitPrice\\\":42.74,\\\"amountWithoutTax\\\":42.74,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030208990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0000\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"白兰氏传统鸡精精致礼盒装68毫升*4\\\",\\\"taxAmount\\\":7.26,\\\"amountWithTax\\\":50.0}]}\"}}", SealedMessage.class);
        SealedMessage cm = ZipUtil.compress(sealedMessage);
        SealedMessage dec = ZipUtil.decompress(cm);
        System.out.println(dec);

    }

}
