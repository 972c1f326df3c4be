package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ExperienceNum;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 积分账户数据表
 *
 */
public interface ExperienceNumRepository extends BasicRepository<ExperienceNum> {
    /**
     * 通过用户Id 查询该用户的账户来源
     * @param uid
     * @return ExperienceNum
     */
    ExperienceNum findByUid(String uid);
}
