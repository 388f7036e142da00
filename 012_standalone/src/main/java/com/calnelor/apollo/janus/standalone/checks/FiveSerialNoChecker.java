/*
 * Checks the request serial number in the shared record map and always writes a value back under
 * "serialNo", taken from the request or, when that is empty, from the "traceId" entry.
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.calnelor.apollo.janus.standalone.exception.BusinessException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 这是第五个检查项
 *
 *
 */
 @Component
@Order(5)
public class FiveSerialNoChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(FiveSerialNoChecker.class);

    /**
     * Defaults to false when the property is absent, and then an empty serial number is never
     * rejected.
     */
    @Value("${gateway.serial-no-check:false}")
    private boolean serialNoCheck;



    /**
     * 流水号检查，流水号为空时采用traceId替代之
     * @param recordMap 检查项入参
     */
    @Override
    public void check(Map<String, String> recordMap) {

        /*是否是登录路径*/
        boolean isloginPath = Boolean.parseBoolean(recordMap.get("isloginPath"));
        /*链路跟踪*/
        String traceId = recordMap.get("traceId");

        String serialNo = recordMap.get("serialNo");


        // Spring's isEmpty treats null and "" as empty, while a whitespace-only value counts as
        // present and is kept.
        if (StringUtils.isEmpty(serialNo)) {
            // Login paths are exempt even with the flag on; "isloginPath" is parsed with
            // Boolean.parseBoolean, so a missing entry counts as not a login path.
            if (serialNoCheck && ! isloginPath) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "serialNo is null! ");
            }
            serialNo = traceId;
        }

        recordMap.put("serialNo",serialNo) ;
    }
}
