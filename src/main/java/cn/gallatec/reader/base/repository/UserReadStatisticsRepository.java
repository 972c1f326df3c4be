package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserReadStatistics;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 朗读分数统计（每天每渠道一行）
 */
public interface UserReadStatisticsRepository extends BasicRepository<UserReadStatistics> {

    /**
     * 获取某天某渠道的统计；无则 null，同一天同渠道有多行时抛异常。
     * @param day
     * @param channel
     * @return UserReadStatistics
     */
    UserReadStatistics findByDayAndChannel(String day, String channel);
}
