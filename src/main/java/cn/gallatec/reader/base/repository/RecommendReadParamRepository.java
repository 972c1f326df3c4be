/*
 * Repository for RecommendReadParam rows, offering only what BasicRepository provides.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.RecommendReadParam;
import cn.gallatec.reader.common.data.BasicRepository;

public interface RecommendReadParamRepository extends BasicRepository<RecommendReadParam> {
}
