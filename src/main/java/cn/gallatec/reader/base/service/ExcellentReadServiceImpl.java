/*
 * Spring service that lists an activity's race-read records, delegating the lookup to the injected
 * repository and keeping only entries with NORMAL status, ordered by ascending sort value.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.ActivityRaceRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.ActivityRaceReadRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExcellentReadServiceImpl implements ActivityRaceReadService{

	@Autowired
	private ActivityRaceReadRepository activityRaceReadRepository;

	public List<ActivityRaceRead> list_2(Long activityId) {
		// Rows in any other status are left out, and the repository returns the list already
		// sorted.
		List<ActivityRaceRead> activityRaceReadList = activityRaceReadRepository.findByActivityIdAndStatusOrderBySortAsc(activityId,BaseStatusEnum.NORMAL);
		return activityRaceReadList;
	}
}
