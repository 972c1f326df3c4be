/*
 * Passes share statistics calls through to the repository and returns the entities or counts
 * directly rather than wrapping them in ApiResult.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ShareStatistics;
import cn.gallatec.reader.base.repository.ShareStatisticsRepository;
import cn.gallatec.reader.base.service.ShareStatisticsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareStatisticsServiceImpl implements ShareStatisticsService {

    @Autowired
    ShareStatisticsRepository shareStatisticsRepository;
    @Override
    public ShareStatistics save(ShareStatistics shareStatistics) {
        return shareStatisticsRepository.save(shareStatistics);
    }

    @Override
    public ShareStatistics update(ShareStatistics shareStatistics) {
        return shareStatisticsRepository.update(shareStatistics);
    }

    @Override
    public ShareStatistics find(ShareStatistics shareStatistics) {
        // Looks up one row by four fields of the probe object: content type, share type, share day
        // and product id. Any other field set on the probe plays no part in the match.
        return shareStatisticsRepository.findByShareContentEnumAndShareTypeEnumAndShareDayAndAndProductId(shareStatistics.getShareContentEnum(),shareStatistics.getShareTypeEnum(),shareStatistics.getShareDay(),shareStatistics.getProductId());
    }

    @Override
    public Long countByShareDay(String shareDay) {
        // Returns the repository's count of rows whose shareDay equals the given string.
        return shareStatisticsRepository.countByShareDay(shareDay);
    }
}
