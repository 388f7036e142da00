package com.calnelor.apollo.logger.aliyunlog.helper;

import com.aliyun.openservices.log.Client;

/**
 * 连接池中的 client 及其占用状态
 */
public class AliyunLogObject {

    private Client client;

    private volatile boolean busy = false;

    public AliyunLogObject(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
