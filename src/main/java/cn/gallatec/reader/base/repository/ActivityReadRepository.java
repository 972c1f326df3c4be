package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.repository.query.Param;

/**
 * 活动表
 */
public interface ActivityReadRepository extends BasicRepository<ActivityRead> {

    /**
     * 根据年级获取当前年级的有序活动
     * @param grade
     * @param status
     * @return
     */
    List<ActivityRead> getByGradeAndStatusOrderBySort(@Param("grade") String grade,@Param("status") BaseStatusEnum status);

    /**
     * 根据试读音频Id,查询活动信息
     * @param exampleId
     * @return
     */
    ActivityRead getByExampleId(@Param("exampleId") Long exampleId);

    /**
     * 根据exampleId查询活动信息
     * @param exampleId
     * @return
     */
    ActivityRead findByExampleId(Long exampleId);

}
