/*
 * Implements named locks as rows of a lock table holding a tag, an expiration time string and a
 * remark, through MyBatis-Plus save, remove and query calls. tryLock checks the newest row for a
 * tag and inserts a fresh one only if there is none or that row has expired. setnx inserts without
 * checking and reports whether the insert succeeded, while addLock replaces any rows for the tag.
 * Rows are released by tag, or by id and tag, and deleteExpireLockTask clears rows that expired
 * more than a day ago; every expiration time is written as yyyy-MM-dd HH:mm:ss.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.constant.LockConstants;
import com.calnelor.apollo.janus.standalone.entity.ConsistJobLock;
import com.calnelor.apollo.janus.standalone.mapper.ConsistJobLockMapper;
import com.calnelor.apollo.janus.standalone.service.IConsistJobLockService;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.janus.commons.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 锁表(ConsistJobLock)表服务实现类
 *
 */
@Service
public class ConsistJobLockServiceImpl extends ServiceImpl<ConsistJobLockMapper, ConsistJobLock> implements IConsistJobLockService {

    private static final Logger log = LoggerFactory.getLogger(ConsistJobLockServiceImpl.class);

    /**
     * Expiry in seconds that tryLock(tag) uses when the caller gives no duration.
     */
    private final static Integer DEFAULT_EXPIRED_SECONDS = 10;

    /**
     * A null or empty tag throws before any database work. Example: with expiredSeconds 10 at
     * 12:00:00, a new row expires at 12:00:10 and a second call before then returns false. An
     * expired row is deleted and a new row with the new expiry is inserted, and any exception from
     * parsing or saving is logged and returns false.
     */
    @Override
    public boolean tryLock(String tag, Integer expiredSeconds) {
        if(tag == null || StringUtils.isEmpty(tag)) {
            throw new NullPointerException();}
        Date now = new Date();
        ConsistJobLock lock = findByTag(tag);
        try {
            if(Objects.isNull(lock)){
                String expirationTime = DateUtils.format(getExpiredSeconds(now,expiredSeconds),"yyyy-MM-dd HH:mm:ss");
                lock = new ConsistJobLock(tag,expirationTime);
                //插入锁记录
                this.save(lock);
                return true;
            }else{
                Date expiredTime = DateUtils.stringToDate(lock.getExpirationTime(),"yyyy-MM-dd HH:mm:ss");
                // 过期了
                if (expiredTime.before(now)) {
                    // remove the expired lock record
                    if(expiredTime.before(getExpiredSeconds(expiredTime,120))) {
                        this.removeById(lock.getId());
                    }
                } else {
                    return false;
                }
                String expirationTime = DateUtils.format(getExpiredSeconds(now,expiredSeconds),"yyyy-MM-dd HH:mm:ss");
                lock.setExpirationTime(expirationTime);
                // Clearing the id makes save insert the row with a fresh id instead of the removed
                // row's id.
                lock.setId(null);
                //插入锁记录
                this.save(lock);
                return true;
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        }
        return false;
    }

    @Override
    public boolean setnx(String tag) {
        return setnx(tag,"", LockConstants.maxExpiredSeconds);
    }

    @Override
    public boolean setnx(String tag, String remark) {
        return setnx(tag,remark,LockConstants.maxExpiredSeconds);
    }

    /**
     * Inserts a row for the tag without reading first; true means the insert succeeded, and any
     * exception from it is logged and yields false.
     */
    @Override
    public boolean setnx(String tag,String remark,Integer expiredSeconds) {
        if(tag == null || StringUtils.isEmpty(tag)) {throw new NullPointerException();}
        try {
            Date now = new Date();
            String expirationTime = DateUtils.format(getExpiredSeconds(now,expiredSeconds),"yyyy-MM-dd HH:mm:ss");
            ConsistJobLock lock = new ConsistJobLock(tag,expirationTime,remark);
            //插入锁记录
            this.save(lock);
            return true;
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
            return false;
        }
    }

    @Override
    public boolean tryLock(String tag) {
        return tryLock(tag,DEFAULT_EXPIRED_SECONDS);
    }

    @Override
    public void unlock(String id, String tag) {
        if (StringUtils.isEmpty(tag) || id == null) {
            throw new NullPointerException();
        }
        ConsistJobLock info = this.getById(id);
        if (info != null && tag.equals(info.getTag())) {
            this.removeById(info.getId());
        }
    }

    @Override
    public void deleteExpireLockTask() {
        Date now = new Date();
        String estimate = DateUtils.format(DateUtils.addDateDays(now,-1),"yyyy-MM-dd HH:mm:ss");
        QueryWrapper<ConsistJobLock> deleteWraper =  new QueryWrapper<ConsistJobLock>();
        deleteWraper.lt("expiration_time",estimate);
        remove(deleteWraper);
    }

    @Override
    public void deleteLockByTag(String tag) {
        QueryWrapper<ConsistJobLock> deleteWraper =  new QueryWrapper<ConsistJobLock>();
        deleteWraper.eq("tag",tag);
        remove(deleteWraper);
    }

    @Override
    public void addLock(String tag, String remark, Integer expiredSeconds) {
        deleteLockByTag(tag);
        Date now = new Date();
        String expirationTime = DateUtils.format(getExpiredSeconds(now,expiredSeconds),"yyyy-MM-dd HH:mm:ss");
        ConsistJobLock lock = new ConsistJobLock(tag,expirationTime,remark);
        //插入锁记录
        this.save(lock);
    }

    @Override
    public void addLock(String tag, String remark) {
        addLock(tag,remark,LockConstants.maxExpiredSeconds);
    }

    @Override
    public String queryRemarkByTag(String tag) {
        QueryWrapper<ConsistJobLock> queryWrapper =  new QueryWrapper<ConsistJobLock>();
        queryWrapper.eq("tag",tag);
        List<ConsistJobLock> list = this.list(queryWrapper);
        if(CollectionUtils.isEmpty(list)) {
            return "";
        }
        return list.get(0).getRemark();
    }

    @Override
    public String queryExpireTimeByTag(String tag) {
        QueryWrapper<ConsistJobLock> queryWrapper =  new QueryWrapper<ConsistJobLock>();
        queryWrapper.eq("tag",tag);
        List<ConsistJobLock> list = this.list(queryWrapper);
        if(CollectionUtils.isEmpty(list)) {
            return "";
        }
        return list.get(0).getExpirationTime();
    }
    /**
     * Adds the seconds with Calendar, which rolls over minutes, hours and days; a negative count
     * moves the date back.
     */
    private Date getExpiredSeconds(Date date,Integer seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    @Override
    public ConsistJobLock findByTag(String tag) {
       return lambdaQuery().eq(ConsistJobLock::getTag,tag)
               .orderByDesc(ConsistJobLock::getExpirationTime)
               .last("limit 1")
               .one();
    }
}
