/*
 * Holds one label-pick entry: an id, a tag key, type and value, a match mode and a list of
 * conditions. Equality and hashing are null-safe and cover all six fields.
 * PickTcpDTO.recoverFromHandleStr fills a list of these from JSON.
 */
package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

import java.util.List;

/**
 * Unlike EtHandleExt and PickTcpDTO, this class has no ignoreUnknown annotation, so how unknown
 * JSON keys are handled depends on the mapper that JacksonUtil uses.
 */
public class LabelsDataDto {
    private String id;
    private String tagKey;
    /**
     * Boxed, so an absent value stays null instead of defaulting to 0; equals treats null as equal
     * only to null.
     */
    private Integer tagType;
    private String tagValue;
    /**
     * Boxed for the same reason as tagType; an unset match mode is null, not 0.
     */
    private Integer matchMode;
    private List<ConditionDto> conditions;

    public LabelsDataDto() {
    }

    public String getId() {
        return this.id;
    }

    public String getTagKey() {
        return this.tagKey;
    }

    public Integer getTagType() {
        return this.tagType;
    }

    public String getTagValue() {
        return this.tagValue;
    }

    public Integer getMatchMode() {
        return this.matchMode;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's equality and
     * hash.
     */
    public List<ConditionDto> getConditions() {
        return this.conditions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public void setTagType(Integer tagType) {
        this.tagType = tagType;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setMatchMode(Integer matchMode) {
        this.matchMode = matchMode;
    }

    public void setConditions(List<ConditionDto> conditions) {
        this.conditions = conditions;
    }

    /**
     * Compares id, tagKey, tagType, tagValue, matchMode and conditions in that order, returning at
     * the first difference; two nulls count as equal. The labelled blocks apply the same null-safe
     * test with break: reaching the end of a block means a mismatch.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LabelsDataDto)) {
            return false;
        } else {
            LabelsDataDto other = (LabelsDataDto)o;
            // Asking the other object's canEqual lets a subclass that overrides it decline, which
            // keeps equality symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                label89: {
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    if (this$id == null) {
                        if (other$id == null) {
                            break label89;
                        }
                    } else if (this$id.equals(other$id)) {
                        break label89;
                    }

                    return false;
                }

                Object this$tagKey = this.getTagKey();
                Object other$tagKey = other.getTagKey();
                if (this$tagKey == null) {
                    if (other$tagKey != null) {
                        return false;
                    }
                } else if (!this$tagKey.equals(other$tagKey)) {
                    return false;
                }

                Object this$tagType = this.getTagType();
                Object other$tagType = other.getTagType();
                if (this$tagType == null) {
                    if (other$tagType != null) {
                        return false;
                    }
                } else if (!this$tagType.equals(other$tagType)) {
                    return false;
                }

                Object this$tagValue = this.getTagValue();
                Object other$tagValue = other.getTagValue();
                if (this$tagValue == null) {
                    if (other$tagValue != null) {
                        return false;
                    }
                } else if (!this$tagValue.equals(other$tagValue)) {
                    return false;
                }

                label54: {
                    Object this$matchMode = this.getMatchMode();
                    Object other$matchMode = other.getMatchMode();
                    if (this$matchMode == null) {
                        if (other$matchMode == null) {
                            break label54;
                        }
                    } else if (this$matchMode.equals(other$matchMode)) {
                        break label54;
                    }

                    return false;
                }

                Object this$conditions = this.getConditions();
                Object other$conditions = other.getConditions();
                // List equality is order-sensitive, so the same conditions in a different order
                // make two entries unequal.
                if (this$conditions == null) {
                    if (other$conditions != null) {
                        return false;
                    }
                } else if (!this$conditions.equals(other$conditions)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof LabelsDataDto;
    }

    /**
     * Multiplies by 59 and adds 43 for each null field; an Integer adds its own value. With all
     * six fields null: 1→102→6061→357642→21100921→1244954382, and the last step overflows int and
     * wraps to 437864549.
     */
    public int hashCode() {
        int result = 1;
        int PRIME = 59;
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $tagKey = this.getTagKey();
        result = result * PRIME + ($tagKey == null ? 43 : $tagKey.hashCode());
        Object $tagType = this.getTagType();
        result = result * PRIME + ($tagType == null ? 43 : $tagType.hashCode());
        Object $tagValue = this.getTagValue();
        result = result * PRIME + ($tagValue == null ? 43 : $tagValue.hashCode());
        Object $matchMode = this.getMatchMode();
        result = result * PRIME + ($matchMode == null ? 43 : $matchMode.hashCode());
        Object $conditions = this.getConditions();
        result = result * PRIME + ($conditions == null ? 43 : $conditions.hashCode());
        return result;
    }

    /**
     * Prints all six fields; a null field prints as "null", and conditions prints via the list's
     * own toString.
     */
    public String toString() {
        return "LabelsDataDto(id=" + this.getId() + ", tagKey=" + this.getTagKey() + ", tagType=" + this.getTagType() + ", tagValue=" + this.getTagValue() + ", matchMode=" + this.getMatchMode() + ", conditions=" + this.getConditions() + ")";
    }
}
