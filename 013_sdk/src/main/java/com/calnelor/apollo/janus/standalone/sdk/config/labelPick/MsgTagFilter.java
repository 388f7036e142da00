/*
 * Carries one filter condition: attribute name, type and value, an operator, a logical operator, a
 * sort number and the ids pid, ruleId, projectId and apiId. Setters return this, so a filter can
 * be built in one chained expression. Equality, hashing and the text form cover all ten instance
 * fields.
 */
package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

/**
 * Mutable holder with a no-argument constructor. No field is validated, so any combination of
 * values, including all nulls, is accepted.
 */
public class MsgTagFilter {
    private static final long serialVersionUID = 1L;
    private String pid;
    /**
     * Stored as free text; no set of allowed values is enforced in this class.
     */
    private String logicalOperators;
    /**
     * Free text like logicalOperators; equality compares it case-sensitively through
     * String.equals.
     */
    private String operator;
    private String attrName;
    private String attrType;
    /**
     * Kept as a String whatever attrType says, so values are compared as text and "1" and "01"
     * differ.
     */
    private String attrVal;
    private String ruleId;
    private String projectId;
    private String apiId;
    /**
     * Boxed, so an unset sort number is null rather than 0; no ordering is applied here.
     */
    private Integer sortNum;

    public MsgTagFilter() {
    }

    public String getPid() {
        return this.pid;
    }

    public String getLogicalOperators() {
        return this.logicalOperators;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getAttrName() {
        return this.attrName;
    }

    public String getAttrType() {
        return this.attrType;
    }

    public String getAttrVal() {
        return this.attrVal;
    }

    public String getRuleId() {
        return this.ruleId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getApiId() {
        return this.apiId;
    }

    public Integer getSortNum() {
        return this.sortNum;
    }

    /**
     * Returns this so calls chain, for example new MsgTagFilter().setPid("p").setSortNum(1).
     */
    public MsgTagFilter setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public MsgTagFilter setLogicalOperators(String logicalOperators) {
        this.logicalOperators = logicalOperators;
        return this;
    }

    public MsgTagFilter setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public MsgTagFilter setAttrName(String attrName) {
        this.attrName = attrName;
        return this;
    }

    public MsgTagFilter setAttrType(String attrType) {
        this.attrType = attrType;
        return this;
    }

    public MsgTagFilter setAttrVal(String attrVal) {
        this.attrVal = attrVal;
        return this;
    }

    public MsgTagFilter setRuleId(String ruleId) {
        this.ruleId = ruleId;
        return this;
    }

    public MsgTagFilter setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public MsgTagFilter setApiId(String apiId) {
        this.apiId = apiId;
        return this;
    }

    /**
     * Last setter in a chain usually; like the others it returns this and accepts null.
     */
    public MsgTagFilter setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
        return this;
    }

    /**
     * Checks the ten fields in declaration order, returning false at the first difference; two
     * nulls count as equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MsgTagFilter)) {
            return false;
        } else {
            MsgTagFilter other = (MsgTagFilter)o;
            // Delegates to the other object's canEqual so that a subclass overriding it can
            // decline, keeping equality symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$pid = this.getPid();
                Object other$pid = other.getPid();
                if (this$pid == null) {
                    if (other$pid != null) {
                        return false;
                    }
                } else if (!this$pid.equals(other$pid)) {
                    return false;
                }

                // The labelled blocks use the same null-safe comparison written with break:
                // leaving the block early means a match, falling through to return false means a
                // mismatch.
                label131: {
                    Object this$logicalOperators = this.getLogicalOperators();
                    Object other$logicalOperators = other.getLogicalOperators();
                    if (this$logicalOperators == null) {
                        if (other$logicalOperators == null) {
                            break label131;
                        }
                    } else if (this$logicalOperators.equals(other$logicalOperators)) {
                        break label131;
                    }

                    return false;
                }

                Object this$operator = this.getOperator();
                Object other$operator = other.getOperator();
                if (this$operator == null) {
                    if (other$operator != null) {
                        return false;
                    }
                } else if (!this$operator.equals(other$operator)) {
                    return false;
                }

                label117: {
                    Object this$attrName = this.getAttrName();
                    Object other$attrName = other.getAttrName();
                    if (this$attrName == null) {
                        if (other$attrName == null) {
                            break label117;
                        }
                    } else if (this$attrName.equals(other$attrName)) {
                        break label117;
                    }

                    return false;
                }

                Object this$attrType = this.getAttrType();
                Object other$attrType = other.getAttrType();
                if (this$attrType == null) {
                    if (other$attrType != null) {
                        return false;
                    }
                } else if (!this$attrType.equals(other$attrType)) {
                    return false;
                }

                Object this$attrVal = this.getAttrVal();
                Object other$attrVal = other.getAttrVal();
                if (this$attrVal == null) {
                    if (other$attrVal != null) {
                        return false;
                    }
                } else if (!this$attrVal.equals(other$attrVal)) {
                    return false;
                }

                Object this$ruleId = this.getRuleId();
                Object other$ruleId = other.getRuleId();
                if (this$ruleId == null) {
                    if (other$ruleId != null) {
                        return false;
                    }
                } else if (!this$ruleId.equals(other$ruleId)) {
                    return false;
                }

                label89: {
                    Object this$projectId = this.getProjectId();
                    Object other$projectId = other.getProjectId();
                    if (this$projectId == null) {
                        if (other$projectId == null) {
                            break label89;
                        }
                    } else if (this$projectId.equals(other$projectId)) {
                        break label89;
                    }

                    return false;
                }

                Object this$apiId = this.getApiId();
                Object other$apiId = other.getApiId();
                if (this$apiId == null) {
                    if (other$apiId != null) {
                        return false;
                    }
                } else if (!this$apiId.equals(other$apiId)) {
                    return false;
                }

                // Integer.equals compares values, so two separate Integer objects holding 1 match.
                Object this$sortNum = this.getSortNum();
                Object other$sortNum = other.getSortNum();
                if (this$sortNum == null) {
                    if (other$sortNum != null) {
                        return false;
                    }
                } else if (!this$sortNum.equals(other$sortNum)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof MsgTagFilter;
    }

    /**
     * Each field multiplies the running result by 59 and adds 43 when null or the field's hash
     * otherwise. For all-null fields the first steps are 1→102→6061, and later steps overflow int
     * and wrap silently.
     */
    public int hashCode() {
        int result = 1;
        Object $pid = this.getPid();
        result = result * 59 + ($pid == null ? 43 : $pid.hashCode());
        Object $logicalOperators = this.getLogicalOperators();
        result = result * 59 + ($logicalOperators == null ? 43 : $logicalOperators.hashCode());
        Object $operator = this.getOperator();
        result = result * 59 + ($operator == null ? 43 : $operator.hashCode());
        Object $attrName = this.getAttrName();
        result = result * 59 + ($attrName == null ? 43 : $attrName.hashCode());
        Object $attrType = this.getAttrType();
        result = result * 59 + ($attrType == null ? 43 : $attrType.hashCode());
        Object $attrVal = this.getAttrVal();
        result = result * 59 + ($attrVal == null ? 43 : $attrVal.hashCode());
        Object $ruleId = this.getRuleId();
        result = result * 59 + ($ruleId == null ? 43 : $ruleId.hashCode());
        Object $projectId = this.getProjectId();
        result = result * 59 + ($projectId == null ? 43 : $projectId.hashCode());
        Object $apiId = this.getApiId();
        result = result * 59 + ($apiId == null ? 43 : $apiId.hashCode());
        Object $sortNum = this.getSortNum();
        result = result * 59 + ($sortNum == null ? 43 : $sortNum.hashCode());
        return result;
    }

    /**
     * Prints all ten fields, with null fields shown as "null".
     */
    public String toString() {
        return "MsgTagFilter(pid=" + this.getPid() + ", logicalOperators=" + this.getLogicalOperators() + ", operator=" + this.getOperator() + ", attrName=" + this.getAttrName() + ", attrType=" + this.getAttrType() + ", attrVal=" + this.getAttrVal() + ", ruleId=" + this.getRuleId() + ", projectId=" + this.getProjectId() + ", apiId=" + this.getApiId() + ", sortNum=" + this.getSortNum() + ")";
    }
}
