/*
 * Shrinks large message payloads into hex text before sending and rebuilds them on receipt, using
 * two header entries as the link between the two sides. doBigCompress turns the payload into a
 * string, writing JSON and recording the class name for non-String objects, and past 100*1024
 * characters swaps in the hex of the JZlib-compressed bytes and sets the flag. holdBigCompress
 * acts only when that flag is "true": it decodes, decompresses and drops the flag, then rebuilds
 * the object when the recorded class passes the package check, else keeps the plain string.
 * Failures are logged and the message is returned as it stands.
 */
package com.calnelor.apollo.utils;

import com.calnelor.apollo.msg.SealedMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgUtils {
    private static Logger logger = LoggerFactory.getLogger(MsgUtils.class);
    /**
     * Header key whose value "true" marks a payload as compressed hex.
     */
    private static final String CLIENT_BIG_DATA_COMPRESS = "bigDataCompress";
    private static final String BOOL_TRUE = "true";
    public static final String CLIENT_CLAZZ_NAME = "clazzName";
    //报文里可出现的类所在的包(文件上传的others为HashedMap), 远端指定其他的类一律不加载
    private static final String[] ALLOWED_PACKAGES = {"com.calnelor.", "com.alibaba.fastjson.", "java.lang.", "java.util.", "java.math.", "java.time.", "java.sql.",
            "org.apache.commons.collections.map.HashedMap"};


    //要压缩的字符串的Obj string
    public static SealedMessage doBigCompress(SealedMessage msg){
        if(null != msg.getPayload() && null != msg.getPayload().getObj()){
            String payload_str = null;
            if(msg.getPayload().getObj() instanceof String){   //obj String
                payload_str = msg.getPayload().getObj().toString();
            }else{ //转成String json
                payload_str = JacksonUtil.getInstance().toJson(msg.getPayload().getObj());
                // The class name is recorded even when the JSON stays under the size limit and is
                // sent uncompressed.
                msg.getHeader().getOthers().put(CLIENT_CLAZZ_NAME, msg.getPayload().getObj().getClass().getName());	//设置好解压类容后的类名称
            }
            // 1.约定大小, 超过100K的做压缩,压缩工具为JZlib, 否则停止压缩, 这里用字符数判断        
            if( payload_str.length() > 100*1024 ){
                try {
                    // getBytes() uses the platform default charset, which must match the new
                    // String(oriBytes) used when restoring.
                    byte[] bytes = FileBytesHelper.jzlib(payload_str.getBytes());	//压缩byte
                    String hexString = FileBytesHelper.bytesToHexString(bytes);	//压缩String
                    msg.getHeader().getOthers().put(CLIENT_BIG_DATA_COMPRESS, BOOL_TRUE);	 //设置为大数据压缩标识
                    if(StringUtils.isNotBlank(hexString)){	//重新赋值
                        // The new message reuses the same header object, so the flag and class
                        // name set above travel with it.
                        msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload( hexString ));
                    }
                } catch (Exception e) {
                    // On failure the original payload is kept and the error is only logged at info
                    // level.
                    logger.info(ErrorUtil.getStackMsg(e));
                }
            }
        }
        return msg;
    }

    //类(含数组)是否在允许的包内, 基本类型数组允许
    public static boolean isAllowedClass(String className){
        // For example "[I" passes as a primitive array, "[[Ljava.lang.String;" becomes
        // "java.lang.String;" and passes, while "[Lorg.foo.Bar;" is rejected.
        return className.matches("\\[+[ZBCSIJFD]") || StringUtils.startsWithAny(className.replaceFirst("^\\[+L", ""), ALLOWED_PACKAGES);
    }

    //远端指定的类须在允许的包内, 否则抛出SecurityException(不是ClassNotFoundException, 以免解码器退回默认的类加载)
    public static String checkAllowedClass(String className){
        if(!isAllowedClass(className)){
            throw new SecurityException("class not allowed: " + className);
        }
        return className;
    }

    //是大数据压缩的，还原
    public static SealedMessage holdBigCompress(SealedMessage msg){
        try {
            // Requires a non-null header and others map; a null there throws inside the try and is
            // only logged.
            if( BOOL_TRUE.equals(msg.getHeader().getOthers().get(CLIENT_BIG_DATA_COMPRESS)) && null != msg.getPayload() && null != msg.getPayload().getObj() ){
                String hexString = msg.getPayload().getObj().toString();
                if(StringUtils.isNotBlank(hexString)){
                    byte[] compressBytes = FileBytesHelper.hexStringToByte(hexString);	//压缩的String转byte
                    if(null != compressBytes && compressBytes.length > 0){
                        byte[] oriBytes = FileBytesHelper.unjzlib(compressBytes);	//解压byte
                        if(null != oriBytes && oriBytes.length > 0){
                            String oriString = new String(oriBytes);	//解压缩字符串
                            msg.getHeader().getOthers().remove(CLIENT_BIG_DATA_COMPRESS);	//解压缩后，删除key
                            if(StringUtils.isNotBlank((CharSequence) msg.getHeader().getOthers().get(CLIENT_CLAZZ_NAME))){
                                try {
                                    // The name is checked before Class.forName, so a disallowed
                                    // class is never loaded, and the SecurityException falls back
                                    // to the plain string below.
                                    Class clazz = Class.forName(checkAllowedClass((String) msg.getHeader().getOthers().get(CLIENT_CLAZZ_NAME)));
                                    msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(JacksonUtil.getInstance().fromJson(oriString, clazz)));
                                    // The class name entry is removed only after a successful
                                    // decode; in the fallback it stays in the header.
                                    msg.getHeader().getOthers().remove(CLIENT_CLAZZ_NAME);	//解压后删除类
                                } catch (ClassNotFoundException | SecurityException e) {	//找不到指定类时赋原来值
                                    msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(oriString));
                                }
                            }else{
                                msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload( oriString ));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves msg as it was when the exception occurred.
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return msg;
    }
}
