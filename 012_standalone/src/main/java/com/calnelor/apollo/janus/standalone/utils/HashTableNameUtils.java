/*
 * Maps a tenant code to one of ten hash-sharded table names built from a prefix. A demo main
 * prints the table name for a list of codes.
 */
package com.calnelor.apollo.janus.standalone.utils;

import org.apache.commons.lang3.StringUtils;

public class HashTableNameUtils {


    public static String getTableName(String tableNamePrefix, String tenantCode) {
        if (StringUtils.isBlank(tenantCode) || StringUtils.isBlank(tableNamePrefix)) {
            throw new RuntimeException("tenantCode or tableNamePrefix is null cann't return a tableName !");
        }
        // Trimming first makes " a " and "a" land in the same table.
        tenantCode = tenantCode.trim();

        // 按租户编码哈希分到 1..10 号表
        int offset = Math.abs(tenantCode.hashCode() % 10) + 1;
        String tableName = tableNamePrefix + offset;
        return tableName;
    }

    public static void main(String[] args) {
        String tableNamePrefix = "consist_business_content_";
        String ss = "1254339860195130000\n" +
                "4179845331291840000\n" +
                "4816956304154590000\n" +
                "4904088849246120000\n" +
                "4914772479588140000\n" +
                "5028617478383700000\n" +
                "5654408116705976320\n" +
                "TenantAlpha\n" +
                "TenantBeta\n" +
                "1249634533465804800\n" +
                "5654408116705976320\n" +
                "TenantGamma\n";
        String[] tents =ss.split("\n");
        System.out.println(tents.length);
        for (String temp : tents) {
            System.out.print(temp + "\t");
            String tableName = HashTableNameUtils.getTableName(tableNamePrefix, temp);
            System.out.print(tableName);
            System.out.println();
        }

    }
}
