/*
 * Spring Data repository whose one finder returns every ExampleStatistics row for a day and
 * channel.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExampleStatistics;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

public interface ExampleStatisticsRepository extends BasicRepository<ExampleStatistics> {

    List<ExampleStatistics> findByDayAndChannel(String day, String channel);

}
