/*
 * Loads the log4j settings named in the client config, then either sends the stop command or
 * starts the client service.
 */
package com.calnelor.apollo.client.base;

import com.calnelor.apollo.client.base.api.helpers.ClientFactory;
import com.calnelor.apollo.config.ClientConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PropertyConfigurator;

public class RunCommand {

    public static void main(String[] args) throws Exception {
        PropertyConfigurator.configure(ClientConfig.getConfig().getProperty("client.log4j.filename"));
        // Any first argument containing stop, such as stopd, is passed on as plain stop.
        if (args.length > 0 && StringUtils.containsIgnoreCase(args[0], "stop")) {
            ClientBaseRun.loadClientBase(new String[]{"stop"});
        }else{
            ClientFactory.getService();
        }
    }
}
