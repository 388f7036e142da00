/*
 * Base for handlers whose logged request is a JSON array with the message at index 1. That element
 * is read as an XResult, a subclass builds the entity from it, and its code and message become the
 * entity's JMS fields. The response code may be replaced by data.RETURN_CODE, and long messages
 * are shortened.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvJmsAmountEntity;

import org.apache.commons.lang3.StringUtils;

abstract public class StatInvAbstractJmsHandler extends StatInvAbstractHandler {

    @Override
    protected StatInvAbstractEntity toStatInvEntity(JSONObject request) {
        XResult xResult = XResult.of(request.getInnerMap());
        StatInvJmsAmountEntity entity = toStatInvEntity(xResult);
        if(entity !=null){
            entity.setJmsCode(xResult.getCode());
            entity.setJmsMessage(xResult.getMsg());
        }
        return entity;
    }

    //override及需支持多种情况时实现
    protected StatInvJmsAmountEntity toStatInvEntity(XResult xResult) {
        return null;
    }

    @Override
    protected JSON parseRequest(String request) {
        // Takes index 1 of the parsed array, so the request text must be an array of at least two
        // elements.
        return JSONArray.parseArray(request).getJSONObject(1);
    }

    @Override
    protected XResult parseResponse(String response) {
        XResult xResult = super.parseResponse(response);
        if(xResult.containsKey("data")){
            JSONObject dataJSON = xResult.getJSONObject("data");
            // Only a non-ok result whose data holds RETURN_CODE gets its code replaced; an ok
            // result keeps its own code.
            if(dataJSON.containsKey("RETURN_CODE") && !xResult.isOk()) {
                xResult.setCode(dataJSON.getString("RETURN_CODE"));
            }
        }
        if(StringUtils.length(xResult.getMsg())>255){ // 按标点符号切断
            char[] chars = xResult.getMsg().toCharArray();
            // Keeps the text before the first ASCII or full-width comma, period or semicolon
            // within the first 255 chars. For example, 300 chars with a comma at index 40 leave 40
            // chars, and with no such mark the message stays whole.
            for (int i =0 ; i<255; i++){
                if(chars[i] ==',' || chars[i] =='，' || chars[i]=='.' || chars[i]=='。' || chars[i]==';' || chars[i] =='；'){
                    xResult.setMsg(new String(chars,0,i));
                    break;
                }
            }
        }
        return xResult;
    }
}
