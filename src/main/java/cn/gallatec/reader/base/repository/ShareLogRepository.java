package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ShareLog;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 分享记录。统计查询的每行 Object[] 依次为 id 与记录数。
 */
public interface ShareLogRepository extends BasicRepository<ShareLog> {

    /**
     * 某天某渠道各例题的分享次数；每行为 [example_id, 次数]。
     * @param day yyyy-MM-dd
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT example_id, COUNT(*) FROM share_log WHERE `day` = :day AND channel = :channel "
            + "AND example_id IS NOT NULL GROUP BY example_id", nativeQuery = true)
    List<Object[]> exampleShareAmount(@Param("day") String day, @Param("channel") String channel);

    /**
     * 某渠道各例题的累计分享次数；每行为 [example_id, 次数]。
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT example_id, COUNT(*) FROM share_log WHERE channel = :channel "
            + "AND example_id IS NOT NULL GROUP BY example_id", nativeQuery = true)
    List<Object[]> exampleAllShareAmount(@Param("channel") String channel);

    /**
     * 某段时间（day，含首尾，yyyy-MM-dd）某渠道内分享次数最多的前100个朗读作品；每行为 [read_id, 次数]。
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT read_id, COUNT(*) FROM share_log WHERE `day` >= :startDay AND `day` <= :endDay AND channel = :channel "
            + "AND read_id IS NOT NULL GROUP BY read_id ORDER BY COUNT(*) DESC LIMIT 100", nativeQuery = true)
    List<Object[]> findShareTop(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);
}
