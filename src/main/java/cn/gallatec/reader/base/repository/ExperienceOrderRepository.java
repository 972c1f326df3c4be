package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExperienceOrder;
import cn.gallatec.reader.common.data.BasicRepository;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 积分账户流水表
 */
public interface ExperienceOrderRepository extends BasicRepository<ExperienceOrder> {

    /**
     * 时间段内（gmt_created，含首尾，'yyyy-MM-dd HH:mm:ss'）的体验订单数
     * @param dateStart
     * @param dateEnd
     * @return int
     */
    @Query(value = "SELECT COUNT(*) FROM experience_order WHERE gmt_created >= :dateStart AND gmt_created <= :dateEnd", nativeQuery = true)
    int totalExperienceAmount(@Param("dateStart") String dateStart, @Param("dateEnd") String dateEnd);
}
