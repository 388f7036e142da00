/*
 * Spreads one global page over several sources whose row counts come in the input map's iteration
 * order. For each source the page touches, it returns the offset and number of rows to fetch,
 * keyed in natural string order.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.calnelor.apollo.janus.standalone.dto.QueryPage;

import java.util.Map;
import java.util.TreeMap;

public class SliceUtils {

    public static Map<String, QueryPage> slice(Map<String, Integer> map, Integer page, Integer limit) {

        Map<String, QueryPage> result = new TreeMap<>((o1, o2) -> (o1.compareTo(o2)));

        //每页开始位置
        Integer start = (page - 1) * limit;
        //每页结束位置
        Integer end = (page) * limit;

        // start counts down through sources that are skipped whole, and limit counts down as rows
        // are assigned. E.g. {a:3,b:5} with page 1, limit 4 gives a(0,3) and b(0,1); page 2 gives
        // b(1,4).
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String key = entry.getKey();
            Integer total = entry.getValue();

            //总数为0 跳过
            if (total == null || total == 0) {
                continue;
            }

            //total <= start
            if (total <= start) {
                start -= total;
                continue;
            }

            //start < total
            Integer start2 = start;
            start = 0;

            Integer limit2 = limit;
            if ((total - start2) < limit2) {
                limit2 = (total - start2);
            }

            limit = limit - limit2;

            QueryPage queryPage = new QueryPage();
            queryPage.setStart(start2);
            queryPage.setLimit(limit2);

            result.put(key, queryPage);

            if (limit == 0){
                break;
            }

        }

        return result;

    }
}
