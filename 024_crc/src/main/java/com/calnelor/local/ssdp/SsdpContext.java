package com.calnelor.local.ssdp;

/**
 * 当前线程收到的 SSDP 报文: original 为原始报文, requestData 为其中的业务数据(BUS_DATA)
 */
public class SsdpContext {

    private static final ThreadLocal<SsdpContext> CURRENT = ThreadLocal.withInitial(SsdpContext::new);

    private String original;

    private Object requestData;

    public static SsdpContext current() {
        return CURRENT.get();
    }

    public static void clean() {
        CURRENT.remove();
    }

    public static void set(String original, Object requestData) {
        SsdpContext context = current();
        context.original = original;
        context.requestData = requestData;
    }

    public String getOriginal() {
        return original;
    }

    public Object getRequestData() {
        return requestData;
    }
}
