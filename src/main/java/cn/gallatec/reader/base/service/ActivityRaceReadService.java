package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ActivityRaceRead;

import java.util.List;

/**
 * Race reads of an activity.
 */
public interface ActivityRaceReadService {

    List<ActivityRaceRead> list_2(Long activityId);
}
