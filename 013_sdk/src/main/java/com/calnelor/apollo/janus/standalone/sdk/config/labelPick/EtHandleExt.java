/*
 * Adds editable fields to ETHandle and converts between them and the inherited etType, index and
 * expression values. buildHandle folds templateXml, forceArrPaths and mappingConfig into
 * expression and picks index from etType. recoverFromHandle does the reverse, reading expression
 * back into those fields. Both methods read and rewrite the same inherited expression, so
 * buildHandle should run after the extra fields are filled, and recoverFromHandle after etType and
 * expression are loaded. Equality, hashing and the text form cover only the four fields declared
 * here.
 */
package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calnelor.apollo.jx.complex.ETHandle;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 继承后加字段
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EtHandleExt  extends ETHandle implements Serializable {
    /**
     * Used only in recoverFromHandle's catch block, to record an expression that could not be
     * converted.
     */
    private static final Logger log = LoggerFactory.getLogger(EtHandleExt.class);
    /**
     * 表达式分隔符
     */
    public static final String EXPRESSION_SEPARATOR = "##";
    /**
     * 请求标识 Q
     */
    public static final String POSITION_REQUEST = "Q";
    /**
     * 请求头标识 PH
     */
    public static final String POSITION_REQ_HEAD = "PH";
    /**
     * 响应标识 S
     */
    public static final String POSITION_RESPONSE = "S";
    /**
     * 模板
     */
    private String templateXml;
    /**
     * 强制数组路径
     */
    private List<String> forceArrPaths;
    /**
     * 参数映射关系
     */
    private List<EtMapConfig> mappingConfig;
    /**
     * 是否路径语言转换成功
     */
    private boolean enable = false;

    /**
     * Maps etType to index as 4→3, 2→2, 1→1, 5→5, 0→0 and 3→4. Any other etType, including null,
     * leaves index unchanged and clears expression. Type 3 prepends templateXml to whatever
     * expression holds at the time of the call, so it should run once per raw expression.
     */
    public void buildHandle() {
        // Type 4 with a null or empty mappingConfig skips this branch, matches no later type and
        // ends in the final else, which clears expression and leaves index unchanged.
        if ("4".equals(this.getEtType()) && CollectionUtils.isNotEmpty(this.mappingConfig)) {
            // 值映射
            this.setIndex(3);
            // Blank keys are dropped, and a repeated key keeps its last value. For example,
            // entries (a,1), ( ,2) and (a,3) give {"a":"3"}.
            Map<String, String> tmpConfigMap = new HashMap<>();
            this.mappingConfig.forEach(mapConfig -> {
                if (StringUtils.isNotBlank(mapConfig.getKey())) {
                    tmpConfigMap.put(mapConfig.getKey(), mapConfig.getValue());
                }
            });
            // If every key was blank, nothing is serialised and expression becomes null.
            if (MapUtils.isNotEmpty(tmpConfigMap)) {
                this.setExpression(JacksonUtil.getInstance().toJson(tmpConfigMap));
            } else {
                this.setExpression(null);
            }

        } else if ("2".equals(this.getEtType())) {
            this.setIndex(2);
            // Turns an empty or whitespace-only expression into null; a non-blank one is kept as
            // given.
            if (StringUtils.isBlank(this.getExpression())) {
                this.setExpression(null);
            }

        } else if ("1".equals(this.getEtType()) || "5".equals(this.getEtType())) {
            this.setIndex(1);
            // Type 5 shares the type 1 handling and differs only in the index it sets.
            if("5".equals(this.getEtType())){
                this.setIndex(5);
            }
            // Unlike type 4, an empty mapping, or one whose keys are all blank, leaves the
            // existing expression untouched instead of clearing it.
            if (CollectionUtils.isNotEmpty(this.mappingConfig)) {
                Map<String, String> tmpConfigMap = new HashMap<>();
                this.mappingConfig.forEach(mapConfig -> {
                    if (StringUtils.isNotBlank(mapConfig.getKey())) {
                        tmpConfigMap.put(mapConfig.getKey(), mapConfig.getValue());
                    }
                });
                if (MapUtils.isNotEmpty(tmpConfigMap)) {
                    this.setExpression(JacksonUtil.getInstance().toJson(tmpConfigMap));
                }
            }

        } else if ("0".equals(this.getEtType())) {
            this.setIndex(0);
            // With no forced paths the existing expression is kept; otherwise it becomes a JSON
            // array such as ["a.b","c"].
            if (CollectionUtils.isNotEmpty(this.forceArrPaths)) {
                this.setExpression(JacksonUtil.getInstance().toJson(this.forceArrPaths));
            }
        }  else if ("3".equals(this.getEtType())) {
            this.setIndex(4);
            // Both the template and the path are needed; if either is blank, expression is cleared
            // and nothing is joined.
            if (StringUtils.isBlank(this.getExpression()) || StringUtils.isBlank(this.getTemplateXml())) {
                this.setExpression(null);
            } else {
                // 模版##标签路径##强制数组的key
                this.setExpression(this.getTemplateXml() + EXPRESSION_SEPARATOR + this.getExpression());
                // Example: templateXml "<t/>", expression "/r/x" and forceArrPaths ["k"] give
                // "<t/>##/r/x##["k"]". Without forced paths the third part is omitted.
                if (CollectionUtils.isNotEmpty(this.forceArrPaths)) {
                    this.setExpression(this.getExpression() + EXPRESSION_SEPARATOR + JacksonUtil.getInstance().toJson(this.forceArrPaths));
                }
            }
        } else {
            // Index is not touched for an unrecognised type.
            this.setExpression(null);
        }
    }

    /**
     * Reverses buildHandle according to etType. Any exception is caught: the expression is logged
     * and set to null, but any field assigned before the failure keeps its new value.
     */
    public void recoverFromHandle() {
        try {
            if ("0".equals(this.getEtType())) {
                // Only type 0 sets enable, and it does so before parsing, so enable stays true
                // even when expression is blank or fails to parse.
                this.setEnable(true);
                if (StringUtils.isNotBlank(this.getExpression())) {
                    // 转成数组
                    this.forceArrPaths = JacksonUtil.getInstance().fromJsonToList(this.getExpression(), String.class);
                }
            } else if ("4".equals(this.getEtType()) && StringUtils.isNotBlank(this.getExpression())) {
                // Expression is left in place for type 4, unlike types 1 and 5.
                Map<String, String> mapConfig = JacksonUtil.getInstance().fromJson(this.getExpression(), Map.class);
                this.mappingConfig = new ArrayList<>(mapConfig.size());
                for (Map.Entry<String, String> entry : mapConfig.entrySet()) {
                    this.mappingConfig.add(new EtMapConfig(entry.getKey(), entry.getValue()));
                }

            } else if (("1".equals(this.getEtType()) || "5".equals(this.getEtType())) && StringUtils.isNotBlank(this.getExpression())) {
                // A non-JSON expression is treated as a plain expression: it stays as it is and
                // mappingConfig is not changed.
                if(JacksonUtil.getInstance().isJson(this.getExpression())){
                    Map<String, String> mapConfig = JacksonUtil.getInstance().fromJson(this.getExpression(), Map.class);
                    this.mappingConfig = new ArrayList<>(mapConfig.size());
                    for (Map.Entry<String, String> entry : mapConfig.entrySet()) {
                        // Each entry also receives the inherited position value.
                        this.mappingConfig.add(new EtMapConfig(entry.getKey(), entry.getValue(), this.getPosition()));
                    }
                    // For these types the JSON map now lives only in mappingConfig, and
                    // buildHandle rebuilds expression from it.
                    this.setExpression(null);
                }

            } else if ("3".equals(this.getEtType()) && StringUtils.isNotBlank(this.getExpression())) {
                // 模版##标签路径##强制数组的key
                String[] expressAc = this.getExpression().split(EXPRESSION_SEPARATOR);
                // split treats "##" as a regex with no special characters and drops trailing empty
                // parts. An expression with no separator yields one part, so the next line throws;
                // the catch then runs, and templateXml keeps the whole string.
                this.templateXml = expressAc[0];
                this.setExpression(expressAc[1]);
                int os = 3;
                // The forced-array part is read only when there are exactly three parts; any other
                // count leaves forceArrPaths unchanged.
                if (expressAc.length == os) {
                    this.forceArrPaths = JacksonUtil.getInstance().fromJsonToList(expressAc[2], String.class);
                }
            }
        } catch (Exception ex) {
            // The logged value is the expression as it stood when the failure occurred, before the
            // next line clears it.
            log.error("表达式兼容转换失败,{}", this.getExpression());

            // Only expression is reset here; enable, templateXml, forceArrPaths and mappingConfig
            // keep whatever the try block set.
            this.setExpression(null);
        }
    }

    public String getTemplateXml() {
        return this.templateXml;
    }

    public List<String> getForceArrPaths() {
        return this.forceArrPaths;
    }

    /**
     * Returns the stored list itself, so edits made through it feed into the next buildHandle
     * call.
     */
    public List<EtMapConfig> getMappingConfig() {
        return this.mappingConfig;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public void setTemplateXml(String templateXml) {
        this.templateXml = templateXml;
    }

    public void setForceArrPaths(List<String> forceArrPaths) {
        this.forceArrPaths = forceArrPaths;
    }

    public void setMappingConfig(List<EtMapConfig> mappingConfig) {
        this.mappingConfig = mappingConfig;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Compares only templateXml, forceArrPaths, mappingConfig and enable. Inherited ETHandle state
     * such as etType and expression is not compared, so two handles that differ only there are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EtHandleExt)) return false;
        EtHandleExt other = (EtHandleExt) o;
        // canEqual lets a subclass that overrides it refuse equality, which keeps the comparison
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$templateXml = this.getTemplateXml();
        Object other$templateXml = other.getTemplateXml();
        if (this$templateXml == null ? other$templateXml != null : !this$templateXml.equals(other$templateXml))
            return false;
        Object this$forceArrPaths = this.getForceArrPaths();
        Object other$forceArrPaths = other.getForceArrPaths();
        if (this$forceArrPaths == null ? other$forceArrPaths != null : !this$forceArrPaths.equals(other$forceArrPaths))
            return false;
        Object this$mappingConfig = this.getMappingConfig();
        Object other$mappingConfig = other.getMappingConfig();
        if (this$mappingConfig == null ? other$mappingConfig != null : !this$mappingConfig.equals(other$mappingConfig))
            return false;
        if (this.isEnable() != other.isEnable()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof EtHandleExt;
    }

    @Override
    public int hashCode() {
        // Each reference field adds 43 when null, and enable adds 79 for true or 97 for false.
        // With all three fields null and enable false: 1→102→6061→357642, then 357642*59+97 =
        // 21100975.
        final int PRIME = 59;
        int result = 1;
        Object $templateXml = this.getTemplateXml();
        result = result * PRIME + ($templateXml == null ? 43 : $templateXml.hashCode());
        Object $forceArrPaths = this.getForceArrPaths();
        result = result * PRIME + ($forceArrPaths == null ? 43 : $forceArrPaths.hashCode());
        Object $mappingConfig = this.getMappingConfig();
        result = result * PRIME + ($mappingConfig == null ? 43 : $mappingConfig.hashCode());
        result = result * PRIME + (this.isEnable() ? 79 : 97);
        return result;
    }

    @Override
    public String toString() {
        // Inherited ETHandle fields are not printed.
        return "EtHandleExt(templateXml=" + this.getTemplateXml() + ", forceArrPaths=" + this.getForceArrPaths() + ", mappingConfig=" + this.getMappingConfig() + ", enable=" + this.isEnable() + ")";
    }
}
