/*
 * Standalone main that prints HikariCP's elapsed-time display after each of five 10-second sleeps,
 * then checks a fixed timestamp against listed time suffixes. The unused print helper shows a URL
 * before and after password masking.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.zaxxer.hikari.util.ClockSource;

import java.util.concurrent.TimeUnit;

public class Test {
    public static void main(String[] args) {
        try {

            // previous is set only once, so each display measures from the start and grows by
            // about 10 seconds per step, from roughly 10s to 50s.
            long previous = System.currentTimeMillis();
            TimeUnit.SECONDS.sleep(10);
            long now = System.currentTimeMillis();
            System.out.println(ClockSource.elapsedDisplayString(previous, now));

            TimeUnit.SECONDS.sleep(10);
            now = System.currentTimeMillis();
            System.out.println(ClockSource.elapsedDisplayString(previous, now));

            TimeUnit.SECONDS.sleep(10);
            now = System.currentTimeMillis();
            System.out.println(ClockSource.elapsedDisplayString(previous, now));

            TimeUnit.SECONDS.sleep(10);
            now = System.currentTimeMillis();
            System.out.println(ClockSource.elapsedDisplayString(previous, now));

            TimeUnit.SECONDS.sleep(10);
            now = System.currentTimeMillis();
            System.out.println(ClockSource.elapsedDisplayString(previous, now));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // The fixed value ends with 00:00:01, so the first check matches and "qqqq" is printed.
        String createdTime = "2022-08-24 00:00:01";
        if(createdTime.endsWith("00:00:01") ||
                createdTime.endsWith("00:00:02") ||
                createdTime.endsWith("00:00:03") ||
                createdTime.endsWith("00:00:04") ||
                createdTime.endsWith("00:00:04")){
            System.out.println("qqqq");
        }

    }

    private static void print(String oldV){

        // Masks the password value up to the next &, # or ;, e.g. "/login?password=abc&x=1"
        // becomes "/login?password=<masked>&x=1". password= must follow ?, & or ;.
        String newV = oldV.replaceAll("([?&;]password=)[^&#;]*(.*)", "$1<masked>$2");

        System.out.println(oldV);
        System.out.println(newV);
    }
}
