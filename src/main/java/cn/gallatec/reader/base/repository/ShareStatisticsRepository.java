package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ShareStatistics;
import cn.gallatec.reader.base.enums.ShareContentEnum;
import cn.gallatec.reader.base.enums.ShareTypeEnum;

/**
 * 分享统计；ShareStatistics 的主键是 String。
 */
public interface ShareStatisticsRepository extends BasicStringRepository<ShareStatistics> {

    /**
     * 按分享内容、分享方式、日期和商品获取统计记录；单结果，无则 null。
     * 方法名中的 "AndAnd" 沿用调用方写法，Spring Data 解析为 shareContentEnum, shareTypeEnum, shareDay, productId 四个条件。
     * @param shareContentEnum
     * @param shareTypeEnum
     * @param shareDay
     * @param productId
     * @return ShareStatistics
     */
    ShareStatistics findByShareContentEnumAndShareTypeEnumAndShareDayAndAndProductId(ShareContentEnum shareContentEnum,
            ShareTypeEnum shareTypeEnum, String shareDay, String productId);

    Long countByShareDay(String shareDay);
}
