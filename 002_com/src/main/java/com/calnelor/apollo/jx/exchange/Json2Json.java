/*
 * Converts a JSON source into another JSON shape in two ways: by filling a destination template
 * through JsonPathUtil with a mapping, or by running a Jolt chain spec. In the mapping form an
 * array source is transformed element by element and the results gathered into a JSON list, while
 * anything else is transformed as one document.
 */
package com.calnelor.apollo.jx.exchange;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnelor.apollo.jx.IExchange;
import com.calnelor.apollo.jx.utils.JsonPathUtil;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Json2Json implements IExchange {

    private static final Logger log = LoggerFactory.getLogger(Json2Json.class);

    private JsonPathUtil jsonPathUtil = new JsonPathUtil();

    private ObjectMapper mapper = new ObjectMapper();

    public Json2Json(){
    }

    @Override
    public String exchange(String source, String destinationTemplate, Map<String, String> exchangeMap){

        JsonNode jsonTree = null;
        try {
            jsonTree = mapper.readTree(source);
        } catch (IOException e) {
            // Unparsable input is only logged; jsonTree stays null and the source goes to the
            // single-document path.
            log.error(ErrorUtil.getStackMsg(e));
        }
        if(null!=jsonTree && jsonTree.isArray()){
            List sourceList = jsonPathUtil.getJsonList(source, "$");
            List<String> list = new ArrayList<>();
            for(Object obj: sourceList){
                // String elements are parsed as they are; other elements are first serialised back
                // to JSON.
                if(obj instanceof String){
                    jsonPathUtil.parse((String)obj);
                }else{
                    jsonPathUtil.parse(JacksonUtil.getInstance().toJson(obj));
                }
                String ts = jsonPathUtil.transform(destinationTemplate, exchangeMap);
                list.add(ts);
            }
            return JacksonUtil.getInstance().toJson(list);
        }else {
            jsonPathUtil.parse(source);
            return jsonPathUtil.transform(destinationTemplate, exchangeMap);
        }
    }

    @Override
    public String exchange(String source, String destinationTemplate) {
        // The template here is a Jolt spec: a JSON list of operations applied in order to the
        // parsed source.
        List chainrSpecJSON = JsonUtils.jsonToList(destinationTemplate);
        Chainr chainr = Chainr.fromSpec( chainrSpecJSON );

        Object inputJSON = JsonUtils.jsonToObject(source);

        Object transformedOutput = chainr.transform( inputJSON );
        return JsonUtils.toJsonString(transformedOutput);
    }

}
