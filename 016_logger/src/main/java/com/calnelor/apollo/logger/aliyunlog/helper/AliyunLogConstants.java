/*
 * Maps a method's log level to the list of levels at or above its severity. Callers use the list
 * to decide which loggers are candidates for that level.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import java.util.Arrays;
import java.util.List;

public class AliyunLogConstants {


    public final static List<String> LOGGER_LEVEL_INFO = Arrays.asList("ERROR", "WARN", "INFO");

    public final static List<String> LOGGER_LEVEL_DEBUG = Arrays.asList("ERROR", "WARN", "INFO", "DEBUG");

    public final static  List<String> LOGGER_LEVEL_ERROR = Arrays.asList("ERROR");

    public final static  List<String> LOGGER_LEVEL_WARN = Arrays.asList("ERROR", "WARN");


    /**
     * The match ignores case, so "warn" returns [ERROR, WARN]. Any unknown level falls back to the
     * ERROR-only list, and a null level throws NullPointerException. The shared lists come from
     * Arrays.asList, so they are fixed-size.
     */
    public static List<String> getCandiLoggers(String methodLevel){
        List<String> candiLoggers = null;
        switch (methodLevel.toUpperCase()){
            case "DEBUG": candiLoggers = LOGGER_LEVEL_DEBUG; break;
            case "INFO": candiLoggers = LOGGER_LEVEL_INFO; break;
            case "WARN": candiLoggers = LOGGER_LEVEL_WARN; break;
            default: candiLoggers = LOGGER_LEVEL_ERROR; break;
        }
        return candiLoggers;
    }

}
