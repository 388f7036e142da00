/*
 * Pairs a free-form JSON object with a list of blacklist entries, exposed through Lombok getters
 * and setters.
 */
package com.calnelor.local.crc.feedback.domain;

import com.alibaba.fastjson.JSONObject;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class XforceBlackOpResult {

    private JSONObject black;

    private List<XforceBlacklist> blacklist;
}
