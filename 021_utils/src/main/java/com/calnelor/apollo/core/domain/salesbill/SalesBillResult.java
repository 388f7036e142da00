package com.calnelor.apollo.core.domain.salesbill;

import java.util.List;

/**
 * 业务单上传反馈结果
 */
public class SalesBillResult {

    private SalesBillResultBean salesBillResult;

    public SalesBillResultBean getSalesBillResult() { return salesBillResult; }

    public static class SalesBillResultBean {

        private String result, status;

        private List<ResponseMsgBean> responseMsg;

        public String getResult() { return result; }
        public String getStatus() { return status; }
        public List<ResponseMsgBean> getResponseMsg() { return responseMsg; }

        public static class ResponseMsgBean {

            private String salesBillNo, handleMsg;

            public String getSalesBillNo() { return salesBillNo; }
            public String getHandleMsg() { return handleMsg; }
        }
    }
}
