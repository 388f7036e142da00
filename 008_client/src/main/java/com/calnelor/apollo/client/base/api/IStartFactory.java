package com.calnelor.apollo.client.base.api;

/**
 * START 工厂
 *
 */
public interface IStartFactory {
    /**
     * GET START FACTORY SERVICE
     * @param className String
     * @return IStartService
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    IStartService getStartService( String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException;

    /**
     * GET START FACTORY SERVICE
     */
    IStartService getStartService(Class clazz) throws InstantiationException,IllegalAccessException;

    /**
     * START FACTORY
     */
    void start();

    /**
     * STOP FACTORY
     */
    void destroy();

    /**
     * Reports the factory's run state; the exact meaning is left to the implementing class.
     */
    boolean runState();
}
