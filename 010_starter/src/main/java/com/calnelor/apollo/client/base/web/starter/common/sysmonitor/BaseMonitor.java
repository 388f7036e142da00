/*
 * Base for system monitors: a per-class logger and a helper that rounds a Double to two decimals,
 * with NaN mapped to zero.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import java.text.DecimalFormat;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMonitor {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected Double to2DotDouble(Double val) {
		Double ret;
		if (Double.isNaN(val)) {
			ret = 0D;
		} else {
			// "#.00" gives, for example, 3.14159 as "3.14"; output that cannot be parsed falls
			// back to 0.
			DecimalFormat df = new DecimalFormat("#.00");
			ret = NumberUtils.toDouble(df.format(val), 0);
		}
		return ret;
	}
}
