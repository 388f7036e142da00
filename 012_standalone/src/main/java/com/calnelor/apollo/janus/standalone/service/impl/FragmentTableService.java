/*
 * Keeps date-suffixed copies of a fixed set of tables through ContentMapper. createTable makes one
 * copy per daily table for a given day, defaulting to tomorrow. dropTable removes the daily copies
 * for a given day, defaulting to 90 days ago. On the 27th of a month each also handles the monthly
 * tables, creating copies for next month or dropping those for the month 180 days back. Each
 * statement runs on its own, so one failure is logged and the rest still run.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FragmentTableService {

    private static final Logger log = LoggerFactory.getLogger(FragmentTableService.class);
    /**
     * Base tables that get one copy per day, named base_day; each copy is made with CREATE TABLE
     * ... LIKE, so it has the base table's structure.
     */
    static List<String> DAY_TABLE_NAMES = new ArrayList<>();
    /**
     * Base tables that get one copy per month, suffixed with yyyyMM.
     */
    static List<String> MONTH_TABLE_NAMES = new ArrayList<>();

    static {
        DAY_TABLE_NAMES.add("t_access_record");
        DAY_TABLE_NAMES.add("t_business_statics");
        DAY_TABLE_NAMES.add("t_content");
        DAY_TABLE_NAMES.add("t_janus_access_content");
        DAY_TABLE_NAMES.add("t_janus_access_record");
        DAY_TABLE_NAMES.add("t_message");
        DAY_TABLE_NAMES.add("t_message_trace");

        MONTH_TABLE_NAMES.add("t_business_statics_month");
    }

    @Autowired
    private ContentMapper contentMapper;


    public void createTable(String day) {
        Date now = new Date();
        String today = DateUtils.format(now, "yyyyMMdd");
        // Blank or null input selects tomorrow in yyyyMMdd, so a default run creates the tables
        // one day ahead.
        if (day == null || "".equals(day.trim())) {
            String tomorrow = DateUtils.format(DateUtils.addDateDays(now, 1), "yyyyMMdd");
            day = tomorrow;
        }
        // 表名无法参数化，只允许安全字符
        if (!day.matches("[\\w-]+")) {
            // Reached when day holds any character other than letters, digits, underscore or
            // hyphen; no SQL is built and no table is touched.
            log.info("createTable invalid day:{}", day);
            return;
        }
        for (String tableName : DAY_TABLE_NAMES) {
            // A copy that already exists makes CREATE TABLE fail; that error is only logged, so
            // rerunning for the same day still attempts every other table.
            String createTableSql = "CREATE TABLE `" + tableName + "_" + day + "` LIKE `" + tableName + "`";
            try {
                contentMapper.createTable(createTableSql);
                log.info("createTable success sql:{}  ", createTableSql);
            } catch (Exception e) {
                log.info("createTable error sql:{} ,error :{} ", createTableSql, ErrorUtils.getStackMsg(e));
            }
        }
        // 当天 为27号 创建下月分区表；
        if (today.endsWith("27")) {
            // The monthly step depends on today's date, not on the day argument; adding one month
            // on the 27th always lands on the 27th of the next month, since every month has at
            // least 27 days, and the first six characters of yyyyMMdd give yyyyMM.
            Calendar nextMonthCal = Calendar.getInstance();
            nextMonthCal.setTime(now);
            nextMonthCal.add(Calendar.MONTH, 1);
            String nextMonth = DateUtils.format(nextMonthCal.getTime(), "yyyyMMdd")
                    .substring(0, 6);
            for (String tableName : MONTH_TABLE_NAMES) {
                String createTableSql = "CREATE TABLE `" + tableName + "_" + nextMonth + "` LIKE `" + tableName + "`";
                try {
                    contentMapper.createTable(createTableSql);
                    log.info("createTable success sql:{}  ", createTableSql);
                } catch (Exception e) {
                    log.info("createTable error sql:{} ,error :{} ", createTableSql, ErrorUtils.getStackMsg(e));
                }
            }
        }
    }

    public void dropTable(String day) {
        Date now = new Date();
        String today = DateUtils.format(now, "yyyyMMdd");
        if (day == null || "".equals(day.trim())) {
            // Blank or null input selects the day 90 days before today, so a daily run keeps about
            // 90 days of daily copies.
            String overdueDay = DateUtils.format(DateUtils.addDateDays(now, -90), "yyyyMMdd");
            day = overdueDay;
        }
        // 表名无法参数化，只允许安全字符
        if (!day.matches("[\\w-]+")) {
            log.info("dropTable invalid day:{}", day);
            return;
        }
        for (String tableName : DAY_TABLE_NAMES) {
            // IF EXISTS turns dropping an absent copy into a no-op rather than an error.
            String dropTableSql = "DROP TABLE IF EXISTS `" + tableName + "_" + day + "`";
            try {
                contentMapper.dropTable(dropTableSql);
                log.info("dropTable success sql:{}  ", dropTableSql);
            } catch (Exception e) {
                log.info("dropTable error sql:{} ,error :{} ", dropTableSql, ErrorUtils.getStackMsg(e));
            }
        }
        // 当天 为27号 需要删除 overdue 分区表；
        if (today.endsWith("27")) {
            // Drops the monthly copies for the month that holds the day 180 days before today,
            // again independent of the day argument.
            String overdueMonth = DateUtils.format(DateUtils.addDateDays(now, -180), "yyyyMMdd")
                    .substring(0, 6);
            for (String tableName : MONTH_TABLE_NAMES) {
                String dropTableSql =  "DROP TABLE IF EXISTS `" + tableName + "_" + overdueMonth + "`";
                try {
                    contentMapper.dropTable(dropTableSql);
                    log.info("dropTable success sql:{}  ", dropTableSql);
                } catch (Exception e) {
                    log.info("dropTable error sql:{} ,error :{} ", dropTableSql, ErrorUtils.getStackMsg(e));
                }
            }
        }
    }
}
