package com.calnelor.apollo.core.domain.settlement;

import java.util.List;

/**
 * 结算单：单头 + 明细
 */
public class SettlementParam {

    private SettlementMainParam main;

    private List<SettlementDetailParam> details;

    public SettlementMainParam getMain() {
        return main;
    }

    public void setMain(SettlementMainParam main) {
        this.main = main;
    }

    public List<SettlementDetailParam> getDetails() {
        return details;
    }

    public void setDetails(List<SettlementDetailParam> details) {
        this.details = details;
    }
}
