package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityJoinRead;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.repository.query.Param;

/**
 * 音频读后的活动表
 */
public interface ActivityJoinReadRepository extends BasicRepository<ActivityJoinRead> {
    /**
     * 根据用户编号查询
     *
     * @return
     */
    List<ActivityJoinRead> getByUid(@Param("uid") String uid);

    /**
     * 根据readId 查询
     *
     * @param readId
     * @return
     */
    ActivityJoinRead getByReadId(@Param("readId") Long readId);

}
