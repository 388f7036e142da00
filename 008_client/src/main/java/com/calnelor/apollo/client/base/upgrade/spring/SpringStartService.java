/*
 * Drives a jar-loaded Spring Boot entry object by reflection. start calls the object's static main
 * with the single argument "start". stop calls the destroy method configured on the hold, if there
 * is one, on the instance, then clears its references and calls the base client's destroy.
 * Failures are logged rather than thrown.
 */
package com.calnelor.apollo.client.base.upgrade.spring;

import com.calnelor.apollo.client.base.api.IStartService;
import com.calnelor.apollo.client.base.api.helpers.AbstractClientHold;
import com.calnelor.apollo.client.base.basicclient.ServiceBaseClient;

import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;

public class SpringStartService extends ServiceBaseClient implements IStartService {
    private volatile Object webObj = null;
    private volatile AbstractClientHold hold = null;

    @Override
    public void start() {
        // The status is set before main runs and stays true unless the static invoke throws.
        setStartStatus(true);
        logger.warn("未找到启动方法配置项，尝试加载main方法... ...");
        invokeMethod(webObj, true, "main");
    }

    @Override
    public void stop() {
        logger.info("Spring Boot客户端停止... ...");
        if (hold.hasDestoryMethod()) {
            invokeMethod(webObj, false, hold.getMethodDestory());
        }
        webObj = null;
        hold = null;
        super.destroy();
    }

    protected void loadSpringObj(Object obj){
        webObj = obj;
    }
    protected void loadHold(AbstractClientHold hold){
        this.hold = hold;
    }

    public void invokeMethod(Object obj, boolean isStatic, String methodName){
        try {
            if(isStatic){
                Method method = obj.getClass().getMethod("main", String[].class);
                method.setAccessible(true);
                // Casting to Object passes the array as the one String[] parameter instead of
                // spreading it as varargs.
                method.invoke(null, (Object)new String[]{"start"});
            }else {
                MethodUtils.invokeMethod(webObj, true, methodName);
            }
        }catch(Exception e){
            logger.error("调用 {} 启动Spring Boot客户端失败：", methodName, e);
            // Only a failed static call resets the status; a failing destroy method is just
            // logged.
            if(isStatic){
                setStartStatus(false);
            }
        }
    }
}
