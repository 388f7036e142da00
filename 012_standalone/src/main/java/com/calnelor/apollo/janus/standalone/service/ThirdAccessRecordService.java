/*
 * Declares pushRecord, which takes one OwnAccessRecord and answers with a boolean.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;

public interface ThirdAccessRecordService {

    boolean pushRecord(OwnAccessRecord ownAccessRecord);


}
