/*
 * Derived queries over form info records: by a list of target ids and a type, by uid and feature,
 * or by type and feature.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.WxFormInfo;
import cn.gallatec.reader.base.enums.WxFormTypeEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 打卡喜卡卡片信息
 */
public interface WxFormInfoRepository extends BasicRepository<WxFormInfo> {
    List<WxFormInfo> findByTargetIdInAndType(List<Long> targetId, WxFormTypeEnum type);
    /**
     * This is a single-result lookup, so duplicate uid and feature rows make it fail.
     */
    WxFormInfo findByUidAndFeature(String uid, String feature);
    List<WxFormInfo> findByTypeAndFeature(WxFormTypeEnum type, String feature);
}
