/*
 * Declares lock handling on top of MyBatis-Plus IService for ConsistJobLock rows. It covers setnx
 * overloads with optional value and expire time, tryLock and unlock, per-tag add, lookup and
 * delete, and a sweep of expired locks.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.ConsistJobLock;

public interface IConsistJobLockService extends IService<ConsistJobLock> {

    ConsistJobLock findByTag(String tag);

    boolean setnx(String key);

    boolean setnx(String key, String value);

    boolean setnx(String key, String value, Integer expireTime);

    /**
     * tryLock and setnx report their outcome as a boolean, while the addLock overloads return
     * nothing.
     */
    boolean tryLock(String tag,Integer expireTime);

    boolean tryLock(String key);

    void unlock(String key, String value);

    void deleteExpireLockTask();

    void deleteLockByTag(String tag);

    void addLock(String tag,String remark);

    void addLock(String tag,String remark,Integer expireTime);

    String queryRemarkByTag(String tag);

    /**
     * Expire times go in as Integer through setnx, tryLock and addLock, but come back from this
     * lookup as a String.
     */
    String queryExpireTimeByTag(String tag);

}
