/*
 * Returns the example readings recommended for a grade. It reads the active ActivityRead entries
 * for the grade name in their sort order, collects their example ids and loads the matching
 * UserRead records.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ActivityRead;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.ActivityReadRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.ActivityReadService;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityReadServiceImpl implements ActivityReadService {

    @Autowired
    ActivityReadRepository activityReadRepository;

    @Autowired
    UserReadRepository userReadRepository;

    @Override
    public ApiResult recommendRead(GradeEnum grade) {
        // A null grade is rejected before grade.name() would be dereferenced.
        if (Objects.isNull(grade)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        List<ActivityRead> activityReadList = activityReadRepository.getByGradeAndStatusOrderBySort(grade.name(), BaseStatusEnum.NORMAL);
        List<Long> ids = new ArrayList<>();
        activityReadList.stream().forEach(obj -> {
            ids.add(obj.getExampleId());
        });
        // The response is in whatever order findByIds yields; the sort order of the id list is not
        // reapplied here.
        List<UserRead> userReadList = userReadRepository.findByIds(ids);
        return ApiResult.ok(userReadList);
    }
}
