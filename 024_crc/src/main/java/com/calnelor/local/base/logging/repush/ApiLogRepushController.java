package com.calnelor.local.base.logging.repush;

import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.mapper.ApiLogMapper;
import com.calnelor.local.base.util.XResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 按日志 id 重推: 交给第一个 test 通过的 ApiLogRepusher
 */
@RestController
@RequestMapping("/devOps/apiLog")
public class ApiLogRepushController {

    private static final Logger log = LoggerFactory.getLogger(ApiLogRepushController.class);

    @Autowired
    private ApiLogMapper apiLogMapper;

    @Autowired
    private List<ApiLogRepusher> repushers;

    @PostMapping("/repush/{id}")
    public XResult repush(@PathVariable Long id) {
        ApiLogEntity apiLogEntity = apiLogMapper.selectById(id);
        if (apiLogEntity == null) {
            return XResult.fail("日志不存在 - " + id);
        }
        for (ApiLogRepusher repusher : repushers) {
            if (repusher.test(apiLogEntity)) {
                log.info("Repush api log {} by {}", id, repusher.getClass().getSimpleName());
                return repusher.repush(apiLogEntity);
            }
        }
        return XResult.fail("没有可重推该日志的处理器 - " + apiLogEntity.getSignature());
    }
}
