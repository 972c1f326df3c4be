package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityShareClick;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 活动分享当天首次点击数据表
 */
public interface ActivityShareClickRepository extends BasicRepository<ActivityShareClick> {
    /**
     * 判断用户分享绘本链接今天是否第一次被点击
     * @return
     */
    @Query(value = "select * from activity_share_click where uid = ?1 and read_id = ?2 and DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?3", nativeQuery = true)
    List<ActivityShareClick> isDayFirstClick(String uid, Long readId, String day);
}
