/*
 * Applies per-event-type tag rules to a request. Type "1" rules extract values from a JSON body
 * into the caller's map, and type "4" rules then set, rewrite or copy entries in that same map.
 * Handlers run in ascending string order of their type, so extraction fills the map before
 * conversion reads it. The map passed as others is both input and output and is changed in place;
 * failures are logged, not thrown. Two helpers test whether text is a plain decimal number and
 * compare a value against a configured one with an operator.
 */
package com.calnelor.apollo.janus.standalone.sdk.utils;

import com.google.common.base.Splitter;
import com.jayway.jsonpath.JsonPath;
import com.calnelor.apollo.janus.standalone.sdk.config.labelPick.EtHandleExt;
import com.calnelor.apollo.janus.standalone.sdk.config.labelPick.EtMapConfig;
import com.calnelor.apollo.janus.standalone.sdk.config.labelPick.PickTcpDTO;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PickTcpUtils {

    private static final Logger log = LoggerFactory.getLogger(PickTcpUtils.class);

    /**
     * Rules keyed by event type. Lookups trim the incoming event type, so entries are found only
     * under trimmed keys. Volatile makes a wholesale replacement of the map visible to other
     * threads.
     */
    public static volatile Map<String, PickTcpDTO> pickTcpCache = new ConcurrentHashMap<>();

    /**
     * A null eventType, a null handler type, or any other Exception or Error inside is caught and
     * logged. Entries already written to others stay there.
     */
    public static void handlePickTcpConfig(String eventType, String targetBody, Map<String, String> others) {
        try {
            PickTcpDTO pickTcpDTO = pickTcpCache.get(eventType.trim());
            if (pickTcpDTO != null) {
                List<EtHandleExt> reqHandle = pickTcpDTO.getReqHandle();
                if (CollectionUtils.isNotEmpty(reqHandle)) {
                    // Sorting a copy leaves the cached handler list's order untouched. The
                    // comparison is by string, so "10" would sort before "4".
                    reqHandle = new ArrayList<>(reqHandle);
                    Collections.sort(reqHandle, (o1, o2) -> o1.getEtType().compareTo(o2.getEtType()));
                    for (EtHandleExt handle : reqHandle) {
                        // Only types "1" and "4" do any work; other types are skipped.
                        switch (handle.getEtType()) {
                            //原标签提取
                            case "1": {
                                List<EtMapConfig> mappingConfig = handle.getMappingConfig();
                                if (mappingConfig != null && mappingConfig.size() > 0) {
                                    for (EtMapConfig config : mappingConfig) {
                                        // The key is a JsonPath into the body, and the value is
                                        // the map key to write.
                                        if (StringUtils.isBlank(config.getKey()) || StringUtils.isBlank(config.getValue())) {
                                            continue;
                                        }
                                        Object conResult = null;
                                        // A bad path or body is logged and treated as no match, so
                                        // one config cannot stop the rest.
                                        try {
                                            conResult = JsonPath.read(targetBody, config.getKey());
                                        } catch (Exception e) {
                                            log.error(ErrorUtil.getStackMsg(e));
                                        }
                                        if (conResult == null) {
                                            continue;
                                        }
                                        // Strings are stored as they are; numbers, lists and
                                        // objects become JSON, so a list read as [1,2] is stored
                                        // as "[1,2]".
                                        if (conResult instanceof String) {
                                            others.put(config.getValue(), (String) conResult);
                                        } else {
                                            others.put(config.getValue(), JacksonUtil.getInstance().toJson(conResult));
                                        }
                                    }
                                }
                                break;
                            }
                            case "4": {
                                //扩展转换
                                handle.buildHandle();
                                if (CollectionUtils.isNotEmpty(handle.getMappingConfig())) {
                                    // Configs run in list order, and each one sees the writes of
                                    // those before it.
                                    for (EtMapConfig config : handle.getMappingConfig()) {
                                        try {
                                            // The key splits into an optional "$." marker, a map
                                            // key and, after the last dot, a value: "$.a.b" gives
                                            // "$.", "a" and "b"; "a" gives "", "a" and ""; "a.b.c"
                                            // gives "", "a.b" and "c". A leading dot is not a
                                            // split point because indexOf must be above zero.
                                            String source = config.getKey();
                                            String source1 = "";
                                            String source2 = "";
                                            String source3 = "";
                                            if (StringUtils.isNotBlank(source)) {
                                                if (source.startsWith("$.")) {
                                                    source1 = "$.";
                                                    source2 = source.substring(2);
                                                } else {
                                                    source2 = source;
                                                }
                                                if (source2.indexOf(".") > 0) {
                                                    source2 = source2.substring(0, source2.lastIndexOf("."));
                                                    source3 = source.substring(source.lastIndexOf(".") + 1);
                                                }
                                            }

                                            // The value splits the same way into target1, target2
                                            // and target3.
                                            String target = config.getValue();
                                            String target1 = "";
                                            String target2 = "";
                                            String target3 = "";
                                            if (StringUtils.isNotBlank(target)) {
                                                if (target.startsWith("$.")) {
                                                    target1 = "$.";
                                                    target2 = target.substring(2);
                                                } else {
                                                    target2 = target;
                                                }
                                                if (target2.indexOf(".") > 0) {
                                                    target2 = target2.substring(0, target2.lastIndexOf("."));
                                                    target3 = target.substring(target.lastIndexOf(".") + 1);
                                                }
                                            }

                                            // A blank value sets a fixed entry: key "status.1"
                                            // puts status=1.
                                            if (StringUtils.isBlank(target)) {//固定判断
                                                if (StringUtils.isNotBlank(source3)) {
                                                    others.put(source2, source3);
                                                }
                                            } else if (StringUtils.isBlank(target1) && StringUtils.isBlank(target3)) {//a.b  a
                                                String v = others.get(source2);
                                                if (StringUtils.isNotBlank(v) && (StringUtils.isBlank(source3) || v.equals(source3))) {
                                                    others.put(source2, target2);
                                                }
                                            } else if (StringUtils.isNotBlank(target1) && StringUtils.isNotBlank(source1) && StringUtils.isNotBlank(target2) && StringUtils.isNotBlank(source2) && StringUtils.isBlank(target3) && StringUtils.isBlank(source3)) {
                                                String v = others.get(source2);
                                                if (StringUtils.isNotBlank(v)) {
                                                    others.put(target2, v);
                                                }
                                            } else if (StringUtils.isNotBlank(target1) && StringUtils.isNotBlank(source1) && StringUtils.isNotBlank(target2) && StringUtils.isNotBlank(source2) && StringUtils.isNotBlank(target3)) {//a.b==2 b=3
                                                String v = others.get(source2);
                                                if (StringUtils.isNotBlank(v) && (StringUtils.isBlank(source3) || v.equals(source3))) {
                                                    others.put(target2, target3);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Errors are caught per config, so later configs still
                                            // run.
                                            log.error(ErrorUtil.getStackMsg(e));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("PickTcpUtilsException {}", ErrorUtil.getStackMsg(e));
        }catch (Error e) {
            log.error("PickTcpUtilsError {}", ErrorUtil.getStackMsg(e));
        }
    }

    /**
     * The whole string must match: an optional minus, digits, then an optional fraction. "-3.5"
     * passes; "+1", ".5", "1e3" and "5." fail.
     */
    private static Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    public static boolean isNumber(String text) {
        Matcher m = pattern.matcher(text);
        return m.matches();
    }

    /**
     * Tests nv against the configured ov with operator op. An operator unknown to the numeric
     * switch yields false.
     */
    public  static  boolean isOk(String ov, String op, String nv, boolean isNumber) {
        boolean flag = false;
        // BigDecimal comparison ignores scale, so "2.0" = "2" is true. Non-numeric text here
        // throws NumberFormatException to the caller.
        if (isNumber) {
            BigDecimal cv = new BigDecimal(ov);
            BigDecimal fv = new BigDecimal(nv);
            switch (op) {
                case ">":
                    flag = fv.compareTo(cv) > 0;
                    break;
                case "<":
                    flag = fv.compareTo(cv) < 0;
                    break;
                case "=":
                    flag = fv.compareTo(cv) == 0;
                    break;
                case ">=":
                    flag = fv.compareTo(cv) >= 0;
                    break;
                case "<=":
                    flag = fv.compareTo(cv) <= 0;
                    break;
                case "!=":
                    flag = fv.compareTo(cv) != 0;
                    break;
            }
        } else {
            // Text mode checks "=" and "!="; every other operator means membership.
            switch (op) {
                case "=":
                    flag = nv.equals(ov);
                    break;
                case "!=":
                    flag = !nv.equals(ov);
                    break;
                default:
                    // A comma in ov makes it an exact list, so ov "a,b" accepts "b" but not "ab".
                    // Parts are not trimmed, so "a, b" holds " b". Without a comma the test is
                    // containment, so ov "ab" accepts "xaby".
                    flag = ov.indexOf(",") != -1 ? Splitter.on(",").splitToList(ov).contains(nv) : nv.contains(ov);
                    break;
            }
        }
        return flag;
    }
}
