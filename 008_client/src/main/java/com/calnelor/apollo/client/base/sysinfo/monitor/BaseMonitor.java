/*
 * Base class that gives each monitor a logger named after its class and a helper that rounds
 * values to two decimals.
 */
package com.calnelor.apollo.client.base.sysinfo.monitor;

import java.text.DecimalFormat;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *
 *  system monitor
 *
 * </pre>
 */
public abstract class BaseMonitor {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected Double to2DotDouble(Double val){
        if(Double.isNaN(val)){
            return 0.0;
        }
        // Example: 0.756 formats as ".76" and parses to 0.76; NaN or an unparseable string gives
        // 0.0.
        DecimalFormat df = new DecimalFormat("#.00");
        return NumberUtils.toDouble(df.format(val), 0.0);
    }
}
