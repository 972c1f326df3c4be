package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityJoinUser;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 活动参与用户表
 */
public interface ActivityJoinUserRepository extends BasicRepository<ActivityJoinUser> {
    /**
     * 获取人气 TOP100 贡献榜
     * @return
     */
    @Query(value = "select * from activity_join_user order by hot_amount desc limit 100", nativeQuery = true)
    List<ActivityJoinUser> getHotAmountTop();

    /**
     * 根据参与人uid查询
     * @param uid
     * @return
     */
    ActivityJoinUser getByUid(@Param("uid") String uid);
}
