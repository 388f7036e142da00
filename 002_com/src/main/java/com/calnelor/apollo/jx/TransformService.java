/*
 * Runs a TransformConfig plan over a JSON string by sorting its items by index and applying them
 * one after another, so each step's output becomes the next step's input. Each step is dispatched
 * by its type code to one of four helper instances held as fields and shared across calls.
 */
package com.calnelor.apollo.jx;

import com.calnelor.apollo.jx.add.JsonPathAdd;
import com.calnelor.apollo.jx.bean.TransformConfig;
import com.calnelor.apollo.jx.bean.TransformItemConfig;
import com.calnelor.apollo.jx.delete.JsonPathDelete;
import com.calnelor.apollo.jx.exchange.Json2Json;
import com.calnelor.apollo.jx.rename.JsonPathRename;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class TransformService implements IJXService{
    private JsonPathAdd jsonPathAdd = new JsonPathAdd();
    private JsonPathDelete jsonPathDelete = new JsonPathDelete();
    private JsonPathRename jsonPathRename = new JsonPathRename();
    private Json2Json json2Json = new Json2Json();

    @Override
    public String transform(String source, TransformConfig transformConfig) {
        // Stays null for a blank source and in parallel mode, so callers get null rather than the
        // input back.
        String result = null;
        if (StringUtils.isNotBlank(source)){
            // Sorts the caller's list in place by index; with items of index 3 and 1, the index-1
            // step runs first and feeds the index-3 step.
            Collections.sort(transformConfig.getTransformItemConfigs());
            if (transformConfig.isParallel()){
                // 并行模式下暂不做任何转换
                for (TransformItemConfig transformItemConfig : transformConfig.getTransformItemConfigs()){
                    switch (JXType.get(transformItemConfig.getJxTypeCode())){

                        default:
                            break;
                    }
                }
            }else {
                // Sequential mode seeds the chain with the source so the first step works on it.
                result = source;
                for (TransformItemConfig transformItemConfig : transformConfig.getTransformItemConfigs()){
                    switch (JXType.get(transformItemConfig.getJxTypeCode())){
                        case JSON_ADD:
                            result = jsonPathAdd.add(result, transformItemConfig.getTransformMap());
                            break;
                        case JSON_DELETE:
                            // Delete uses only the map's keys as paths; its values are ignored.
                            result = jsonPathDelete.delete(result, transformItemConfig.getTransformMap().keySet());
                            break;
                        case JSON_RENAME:
                            result = jsonPathRename.rename(result, transformItemConfig.getTransformMap());
                            break;
                        case JSON2JSON:
                            // The template comes from the item, not from the top-level config.
                            result = json2Json.exchange(result, transformItemConfig.getDestinationTemplate(), transformItemConfig.getTransformMap());
                            break;
                        default:
                            break;

                    }

                }
            }
        }
        return result;
    }
}
