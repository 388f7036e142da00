/*
 * Keeps the client's run state in one volatile field so that the timer thread and other threads
 * see each change. Each method overwrites the state without checking the previous value.
 */
package com.calnelor.apollo.client.base.upgrade;

/**
 * @desc 上下文
 */
public final class CleintContext implements IClientContext {

    /**
     * @desc 后台daemon线程运行状态
     */
    private volatile ClientState state = ClientState.INITIALIZE;

    @Override
    public ClientState getState() {
        return state;
    }

    @Override
    public void init() {

        state = ClientState.INITIALIZE;

    }

    @Override
    public void start() {

        state = ClientState.START;

    }

    @Override
    public void updating() {

        state = ClientState.UPDATING;

    }

    @Override
    public void stop() {

        state = ClientState.STOP;

    }


}
