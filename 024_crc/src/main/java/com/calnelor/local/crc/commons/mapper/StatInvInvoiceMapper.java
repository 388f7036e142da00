/*
 * Statistics queries that, unlike the other mappers here, inherit no BaseMapper methods. Each one
 * takes its parameters in a single JSONObject and returns every result row as a JSONObject,
 * covering verify, check and auth figures.
 */
package com.calnelor.local.crc.commons.mapper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StatInvInvoiceMapper {

    List<JSONObject> queryVerifyFrequency(JSONObject query);

    List<JSONObject> queryVerifyNumber(JSONObject query);

    List<JSONObject> queryCheckFrequency(JSONObject query);

    List<JSONObject> queryCheckNumber(JSONObject query);

    List<JSONObject> queryAuthNumber(JSONObject query);

}
