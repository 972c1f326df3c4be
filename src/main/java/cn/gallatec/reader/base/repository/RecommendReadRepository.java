package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;
import cn.gallatec.reader.common.enums.GradeEnum;

import java.util.List;

/**
 * 推荐作品
 */
public interface RecommendReadRepository extends BasicRepository<RecommendRead> {

    /**
     * 获取某年级指定状态的推荐作品
     * @param grade
     * @param status
     * @return List<RecommendRead>
     */
    List<RecommendRead> findByGradeAndStatus(GradeEnum grade, BaseStatusEnum status);
}
