package com.calnelor.apollo.client.base.api;

/**
 * Supplies the IClientService instance that callers send messages through.
 */
public interface IClientFactory {
    /**
     * GET SERVICE
     *
     * @return IClientService
     */
    IClientService getService();
}
