/*
 * Static entry point that binds the client lazily, once, and returns its send service. The first
 * caller moves the state from UNINITIALIZED to ONGOING_INITIALIZATION and, under the class lock,
 * obtains the StaticClientBinder singleton. Success or failure is recorded in
 * INITIALIZATION_STATE. Later calls read that state to return the binder's send factory or to
 * throw.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.IClientFactory;
import com.calnelor.apollo.client.base.api.IClientService;
import com.calnelor.apollo.client.impl.StaticClientBinder;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HOLD ACTION
 *
 */
public final class ClientFactory {

    private final static Logger logger = LoggerFactory.getLogger(ClientFactory.class);

    static final int UNINITIALIZED = 0;

    static final int ONGOING_INITIALIZATION = 1;

    static final int FAILED_INITIALIZATION = 2;

    static final int SUCCESSFUL_INITIALIZATION = 3;

    static final int NOP_FALLBACK_INITIALIZATION = 4;

    /**
     * Volatile so that threads outside the lock see the state written by the initializing thread.
     */
    static volatile int INITIALIZATION_STATE = UNINITIALIZED;

    /**
     * FORBID CLASS ACTION
     */
    private ClientFactory() {
    }

    /**
     * GET SEND MSG SERVICE
     *
     * @return IClientService
     */
    public static IClientService getService() {
        // Each call records ExceptionHandler.class and the configured client.userId in ErrorUtil
        // before the factory is resolved.
        ErrorUtil.HOLD_CLAZZ = ExceptionHandler.class;
        ErrorUtil.USER_ID = ClientConfig.getConfig().getProperty("client.userId");
        IClientFactory iClientFactory = getIClientFactory();
        return iClientFactory.getService();
    }

    /**
     * GET ONLY ONE INSTANCE
     */
    private final static void performInitialization() {
        bind();
        if (INITIALIZATION_STATE == SUCCESSFUL_INITIALIZATION) {
            versionSanityCheck();
        }
    }

    /**
     * BIND
     */
    private final static void bind() {
        try {
            StaticClientBinder.getSingleton();
            // Reached only when getSingleton returns without throwing; any exception is logged and
            // marks the binding as failed.
            INITIALIZATION_STATE = SUCCESSFUL_INITIALIZATION;
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
            INITIALIZATION_STATE = FAILED_INITIALIZATION;
        }
    }

    /**
     * FAILED BINDING
     *
     * @param t Throwable
     */
    static void failedBinding(Throwable t) {
        INITIALIZATION_STATE = FAILED_INITIALIZATION;
    }

    /**
     * VERSION SANITYCHECK
     */
    private final static void versionSanityCheck() {

    }

    /**
     * GET CLIENT FACTORY
     *
     * @return IClientFactory
     */
    public static IClientFactory getIClientFactory() {

        // Threads that see ONGOING_INITIALIZATION block on the lock until the initializer leaves
        // it; only a thread that still sees UNINITIALIZED inside the lock performs initialization.
        if (INITIALIZATION_STATE == UNINITIALIZED || INITIALIZATION_STATE == ONGOING_INITIALIZATION) {
            synchronized (ClientFactory.class) {
                if (INITIALIZATION_STATE == UNINITIALIZED) {
                    INITIALIZATION_STATE = ONGOING_INITIALIZATION;
                    performInitialization();
                }
            }
        }

        switch (INITIALIZATION_STATE) {
            case SUCCESSFUL_INITIALIZATION:
                return StaticClientBinder.getSingleton().getSendFactory();
            case NOP_FALLBACK_INITIALIZATION:
                return null;
            case FAILED_INITIALIZATION:
                // A failed bind is lasting: every later call throws, since nothing in this class
                // sets the state back.
                throw new IllegalStateException("");
            case ONGOING_INITIALIZATION:
                // Returned as null, for example to a call made on the initializing thread while
                // binding is still under way, which re-enters the lock.
                return null;
        }

        throw new IllegalStateException("Unreachable code");
    }


}
