package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Experience;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 积分表
 */
public interface ExperienceRepository extends BasicRepository<Experience> {

}
