/*
 * Starts and stops a Spring Boot client whose entry class comes from a jar. A class name is
 * resolved through the jar class loader from ClassLoaderUtil and instantiated with its no-arg
 * constructor. The object is then wrapped in a SpringStartService together with the client hold.
 * getStartService prepares that service ahead of time, and start either runs the prepared one or
 * builds one from the hold's main class. destroy stops the service and drops both references, so
 * the next start builds a new one. loadClientHold must be called first, because every service
 * created here receives that hold.
 */
package com.calnelor.apollo.client.base.upgrade.spring;

import com.calnelor.apollo.client.base.api.IStartFactory;
import com.calnelor.apollo.client.base.api.IStartService;
import com.calnelor.apollo.client.base.api.helpers.AbstractClientHold;
import com.calnelor.apollo.client.base.upgrade.ClassLoaderUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 利用spring容器启动微服务客户端
 */
public class SpringClientStartFactory implements IStartFactory {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Shared by getStartService, start and destroy; null tells start to build its own service from
     * the hold's main class.
     */
    private volatile SpringStartService startService;
    //从jar包加载的对象类
    private Object webObj = null;
    /**
     * Set to true before starting, so it reads as running while main executes, then replaced by
     * the service's own status; any exception or destroy sets it back to false.
     */
    private volatile boolean runState = false;
    private AbstractClientHold hold;

    public void loadClientHold(AbstractClientHold hold) {
        this.hold = hold;
    }

    @Override
    public IStartService getStartService(String className)throws ClassNotFoundException, IllegalAccessException, InstantiationException{
        // Exceptions from loading or instantiating propagate to the caller, and the service is
        // prepared but not started.
        Object obj = loadObject(className);
        SpringStartService service = new SpringStartService();
        service.loadHold(hold);
        service.loadSpringObj(obj);
        webObj = obj;
        startService = service;
        return service;
    }
    @Override
    public IStartService getStartService(Class clazz)throws InstantiationException, IllegalAccessException {
        Object obj = null;
        SpringStartService service = null;
        try {
            // The class is loaded again by name through the jar loader instead of being
            // instantiated directly. A ClassNotFoundException is logged and null is returned.
            obj = loadObject(clazz.getName());
            service = new SpringStartService();
            service.loadHold(hold);
            service.loadSpringObj(obj);
            webObj = obj;
            startService = service;
        }catch (ClassNotFoundException e){
            logger.error("Spring Boot启动类无法加载",e);
        }
        return service;
    }

    @Override
    public void start(){
        try {
            runState = true;
            if(startService != null){
                startService.start();
            }else {
                startService = new SpringStartService();
                Object obj = loadObject(hold.getMainClass());
                startService.loadHold(hold);
                startService.loadSpringObj(obj);
                startService.start();
            }
            runState = startService.isStart();
        }catch(Exception e){
            runState = false;
            logger.error("Spring Boot 客户端启动 exception",e);
        }
    }

    @Override
    public void destroy() {
        if(startService != null){
            try{
                startService.stop();
            }catch (Exception e){
                logger.error("Spring Boot 停止客户端异常",e);
            }finally {
                runState = false;
                // Runs even if stop threw, so a failed stop still leaves the factory ready to
                // build a new service.
                gc();
            }
        }
    }

    @Override
    public boolean runState(){
        return this.runState;
    }
    /**
     * 根据类名进行类加载并返回对象
     * 类加载后必须有无参构造方法
     */
    protected Object loadObject(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
        Object obj = null;
        // newInstance needs an accessible no-arg constructor, otherwise it throws
        // InstantiationException or IllegalAccessException.
        Class cl = ClassLoaderUtil.loadJarFile().loadClass(className);
        obj = cl.newInstance();
        return obj;
    }
    private void gc(){
        startService = null;
        webObj = null;
    }
}
