/*
 * Converts an ordered map of property names and BaseOrderEnum directions into a Spring Data Sort,
 * keeping the map's order as sort priority.
 */
package cn.gallatec.reader.common.helper;

import cn.gallatec.reader.common.enums.BaseOrderEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Sort;

/**
 * Turns a map of property name to direction, in priority order, into a Sort.
 */
public class SortHelper {

    public static Sort sortMap2Sort(LinkedHashMap<String, BaseOrderEnum> sortMap) {
        // Null or empty input answers Sort.unsorted(), which the repository find methods accept.
        if (sortMap == null || sortMap.isEmpty()) {
            return Sort.unsorted();
        }
        List<Sort.Order> orders = new ArrayList<>();
        for (Map.Entry<String, BaseOrderEnum> entry : sortMap.entrySet()) {
            // Only DESC sorts descending; ASC and a null value both sort ascending.
            Sort.Direction direction = entry.getValue() == BaseOrderEnum.DESC ? Sort.Direction.DESC : Sort.Direction.ASC;
            orders.add(new Sort.Order(direction, entry.getKey()));
        }
        // The LinkedHashMap's insertion order is kept, so the first entry is the primary sort key.
        return Sort.by(orders);
    }
}
