/*
 * Runs two scheduled jobs. Every five minutes it logs, for each injected HikariDataSource, its
 * HikariConfig fields (skipping those in ignoreSet) plus active, idle, total and waiting counts
 * from the pool MXBean. Once a day it creates and then drops fragment tables through
 * FragmentTableService, each step gated by its own property.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.config.Init;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("all")
public class StandaloneScheduledTask {
    private static final Logger log = LoggerFactory.getLogger(StandaloneScheduledTask.class);
    /**
     * Both table flags default to false, so unless set the daily job only logs start and end.
     */
    @Value("${data.store.auto-create_table:false}")
    private boolean autoCreateTable;
    @Value("${data.store.auto-drop_table:false}")
    private boolean autoDropTable;
    @Autowired
    private FragmentTableService fragmentTableService;

    /**
     * Every HikariDataSource bean, keyed by bean name.
     */
    @Resource
    private Map<String, HikariDataSource> dataSourceMap;
    /**
     * Field names left out of the report: the logger, credentials and JDBC URL, and static
     * defaults and constants.
     */
    private static final Set<String> ignoreSet = new HashSet<>();
    static{
        ignoreSet.add("LOGGER");
        ignoreSet.add("ID_CHARACTERS");
        ignoreSet.add("username");
        ignoreSet.add("password");
        ignoreSet.add("jdbcUrl");
        ignoreSet.add("CONNECTION_TIMEOUT");
        ignoreSet.add("VALIDATION_TIMEOUT");
        ignoreSet.add("IDLE_TIMEOUT");
        ignoreSet.add("MAX_LIFETIME");
        ignoreSet.add("DEFAULT_POOL_SIZE");
    }

    //定时任务 ，5分钟执行一次，打印数据源配置及连接池状态
    @Scheduled(initialDelay = 1000, fixedDelay = 1000 *  5 * 60)
    @SuppressWarnings("all")
    public void printDataSourceConfig() {
        // The first run is one second after start; each later run starts five minutes after the
        // previous one ends, not on a fixed clock.
        if(CollUtil.isNotEmpty(dataSourceMap) ){
            List<Field> fieldList = new ArrayList(
                    16);
            // Collects declared fields of HikariConfig and every superclass up to Object;
            // HikariDataSource extends HikariConfig, so each field can be read from every data
            // source.
            for(Class clazz= HikariConfig.class;clazz!=null;clazz=clazz.getSuperclass()) {
                fieldList.addAll(new ArrayList(Arrays.asList(clazz.getDeclaredFields())));
            }
            for(HikariDataSource dataSource : dataSourceMap.values()){
                // The report starts with "," and each entry ends with ", ", e.g.
                // ",maximumPoolSize=10, minimumIdle=10, ".
                StringBuilder sb = new StringBuilder(",");
                for(Field field : fieldList){
                    field.setAccessible(true);
                    try {
                        if(!ignoreSet.contains(field.getName())) {
                            sb.append(field.getName()).append("=").append(field.get(dataSource)).append(", ");
                        }
                    } catch (Exception e) {
                       // A field that cannot be read is logged and skipped; the other fields still
                       // make it into the line.
                       log.info(ErrorUtils.getStackMsg(e));
                    }
                }
                String poolName = dataSource.getPoolName();
                HikariPoolMXBean hikariPoolMXBean =  dataSource.getHikariPoolMXBean();
                int activeConnections = hikariPoolMXBean.getActiveConnections();
                int idleConnections = hikariPoolMXBean.getIdleConnections();
                int totalConnections = hikariPoolMXBean.getTotalConnections();
                int threadsAwaitingConnection = hikariPoolMXBean.getThreadsAwaitingConnection();
                log.info(" Init.host={},MessageCache.uuid={},     poolName={} - activeConnections={}, idleConnections={}, totalConnections={}, threadsAwaitingConnection={},    config=[{}]", Init.host, MessageCache.uuid, poolName, activeConnections, idleConnections, totalConnections, threadsAwaitingConnection, sb.toString());
            }
        }
    }

    //每天14:10:21执行一次
    @Scheduled(cron = "21 10 14 * * *")
    public void autoCreateOrDropTable(){
       try {
           log.info("autoCreateOrDropTable start");
           // Create runs before drop, and both run when both flags are on; each call is given an
           // empty string.
           if (autoCreateTable) {
               log.info("autoCreateOrDropTable start Create");
               fragmentTableService.createTable("");
           }
           if (autoDropTable) {
               log.info("autoCreateOrDropTable start Drop");
               fragmentTableService.dropTable("");
           }
           log.info("autoCreateOrDropTable end success");
       }catch (Exception e){
            // A failure in create skips the drop step, and the error is logged at info level, not
            // error.
            log.info("autoCreateOrDropTable end fail ,error: {} ",ErrorUtils.getStackMsg(e));
        }

    }

}
