package com.calnelor.apollo.core.domain.param;

import com.calnelor.apollo.core.domain.param.child.SalesBillChild;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * 业务单上传参数
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SalesBillParam {

    private String tenantCode, salesBillUploadBatchNo, systemOrig, status;

    private List<SalesBillChild> salesBillMains;

    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
    public void setSalesBillUploadBatchNo(String salesBillUploadBatchNo) { this.salesBillUploadBatchNo = salesBillUploadBatchNo; }
    public void setSystemOrig(String systemOrig) { this.systemOrig = systemOrig; }
    public void setStatus(String status) { this.status = status; }
    public void setSalesBillMains(List<SalesBillChild> salesBillMains) { this.salesBillMains = salesBillMains; }
}
