/*
 * Declares save, update, find and a per-day count for share statistics, returning entities and a
 * Long directly, not wrapped in ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ShareStatistics;

public interface ShareStatisticsService {

    ShareStatistics save(ShareStatistics shareStatistics);

    ShareStatistics update(ShareStatistics shareStatistics);

    ShareStatistics find(ShareStatistics shareStatistics);

    Long countByShareDay(String day);
}
