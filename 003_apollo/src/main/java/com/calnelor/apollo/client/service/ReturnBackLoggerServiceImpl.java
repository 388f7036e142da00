/*
 * Spring service named returnBackLoggerService. save passes the ResendLogger straight to
 * ResendLoggerMapper.insertSelective, and no read or update is offered.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.ResendLogger;
import com.calnelor.apollo.components.zkh.mapper.ResendLoggerMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("returnBackLoggerService")
public class ReturnBackLoggerServiceImpl implements ReturnBackLoggerService {

    @Autowired
    private ResendLoggerMapper resendLoggerMapper;

    @Override
    public void save(ResendLogger resendLogger) {
        resendLoggerMapper.insertSelective(resendLogger);
    }
}
