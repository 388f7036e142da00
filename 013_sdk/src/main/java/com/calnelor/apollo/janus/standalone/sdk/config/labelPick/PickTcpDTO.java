/*
 * Carries an apiId, requestBody and defTab, plus label settings and request conversions, either as
 * the typed lists labelsData and reqHandle or packed together in the handle JSON string.
 * recoverFromHandleStr unpacks handle into the two lists. Until it runs, the lists keep whatever
 * was set directly or deserialised. Equality covers both the string and the lists.
 */
package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Unknown JSON properties are skipped instead of failing deserialisation, so extra keys in
 * incoming JSON do not stop it being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PickTcpDTO {
    /**
     * api id
     */
    private String apiId;

    /**
     * 请求体内容
     */
    private String requestBody;
    /**
     * 默认接取
     */
    private String defTab;

    /**
     * 请求转换
     */
    private List<EtHandleExt> reqHandle;
    /**
     * 取件配置
     */
    private List<LabelsDataDto> labelsData;

    /**
     * handle JSON，含 labelsData 与 reqHandle
     */
    private String handle;


    /**
     * Reads handle as a generic map, then, for each of the two keys, serialises the list back to
     * JSON and parses it into the typed class, which turns untyped maps into LabelsDataDto or
     * EtHandleExt objects. A blank handle, a missing key or an empty list leaves the matching
     * field unchanged rather than clearing it. For example, {"labelsData":[],"reqHandle":[{}]}
     * keeps labelsData and sets reqHandle to a one-element list.
     */
    public void recoverFromHandleStr() {
        if (StringUtils.isNotBlank(handle)) {
            Map map = JacksonUtil.getInstance().fromJson(handle, Map.class);
            if (map.get("labelsData")!=null){
                List list = (List) map.get("labelsData");
                if(list!=null && list.size()>0){
                    labelsData = JacksonUtil.getInstance().fromJsonToList(JacksonUtil.getInstance().toJson(list), LabelsDataDto.class);
                }
            }
            if (map.get("reqHandle")!=null){
                List list = (List) map.get("reqHandle");
                if(list!=null && list.size()>0){
                    // The parsed EtHandleExt entries keep their stored expression form.
                    // recoverFromHandle is not called here, so templateXml, forceArrPaths and
                    // mappingConfig stay as parsed until a caller runs it on each entry.
                    reqHandle = JacksonUtil.getInstance().fromJsonToList(JacksonUtil.getInstance().toJson(list), EtHandleExt.class);
                }
            }
        }
    }


    public String getApiId() {
        return this.apiId;
    }

    public String getRequestBody() {
        return this.requestBody;
    }

    public String getDefTab() {
        return this.defTab;
    }

    public List<EtHandleExt> getReqHandle() {
        return this.reqHandle;
    }

    public List<LabelsDataDto> getLabelsData() {
        return this.labelsData;
    }

    public String getHandle() {
        return this.handle;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setDefTab(String defTab) {
        this.defTab = defTab;
    }

    public void setReqHandle(List<EtHandleExt> reqHandle) {
        this.reqHandle = reqHandle;
    }

    public void setLabelsData(List<LabelsDataDto> labelsData) {
        this.labelsData = labelsData;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    /**
     * Compares handle as well as the lists, so two objects with equal lists differ when only one
     * still holds its handle string. reqHandle elements are compared with EtHandleExt.equals,
     * which ignores inherited fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PickTcpDTO)) return false;
        PickTcpDTO other = (PickTcpDTO) o;
        // The other object's canEqual gets a say, keeping equality symmetric if a subclass
        // overrides it.
        if (!other.canEqual((Object) this)) return false;
        Object this$apiId = this.getApiId();
        Object other$apiId = other.getApiId();
        if (this$apiId == null ? other$apiId != null : !this$apiId.equals(other$apiId)) return false;
        Object this$requestBody = this.getRequestBody();
        Object other$requestBody = other.getRequestBody();
        if (this$requestBody == null ? other$requestBody != null : !this$requestBody.equals(other$requestBody))
            return false;
        Object this$defTab = this.getDefTab();
        Object other$defTab = other.getDefTab();
        if (this$defTab == null ? other$defTab != null : !this$defTab.equals(other$defTab)) return false;
        Object this$reqHandle = this.getReqHandle();
        Object other$reqHandle = other.getReqHandle();
        if (this$reqHandle == null ? other$reqHandle != null : !this$reqHandle.equals(other$reqHandle)) return false;
        Object this$labelsData = this.getLabelsData();
        Object other$labelsData = other.getLabelsData();
        if (this$labelsData == null ? other$labelsData != null : !this$labelsData.equals(other$labelsData))
            return false;
        Object this$handle = this.getHandle();
        Object other$handle = other.getHandle();
        if (this$handle == null ? other$handle != null : !this$handle.equals(other$handle)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof PickTcpDTO;
    }

    @Override
    public int hashCode() {
        // Same scheme as the other classes: multiply by 59 per field, adding 43 for null or the
        // field's hash, with overflow wrapping silently.
        final int PRIME = 59;
        int result = 1;
        Object $apiId = this.getApiId();
        result = result * PRIME + ($apiId == null ? 43 : $apiId.hashCode());
        Object $requestBody = this.getRequestBody();
        result = result * PRIME + ($requestBody == null ? 43 : $requestBody.hashCode());
        Object $defTab = this.getDefTab();
        result = result * PRIME + ($defTab == null ? 43 : $defTab.hashCode());
        Object $reqHandle = this.getReqHandle();
        result = result * PRIME + ($reqHandle == null ? 43 : $reqHandle.hashCode());
        Object $labelsData = this.getLabelsData();
        result = result * PRIME + ($labelsData == null ? 43 : $labelsData.hashCode());
        Object $handle = this.getHandle();
        result = result * PRIME + ($handle == null ? 43 : $handle.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints requestBody and handle in full, so the output grows with those strings.
        return "PickTcpDTO(apiId=" + this.getApiId() + ", requestBody=" + this.getRequestBody() + ", defTab=" + this.getDefTab() + ", reqHandle=" + this.getReqHandle() + ", labelsData=" + this.getLabelsData() + ", handle=" + this.getHandle() + ")";
    }
}
