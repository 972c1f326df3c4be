/*
 * Builds the activity popularity ranking and one user's place in it. Both methods start from the
 * ordered list that ActivityJoinUserRepository.getHotAmountTop returns. The ranking view joins
 * each entry with its User and with whether the current user follows that person. The single-user
 * view finds the user's 1-based position in the same list and attaches it to the user's own join
 * record.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.ActivityJoinUser;
import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.ActivityJoinUserRepository;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.ActivityJoinUserService;
import cn.gallatec.reader.base.vo.ActivityUserVO;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityJoinUserServiceImpl implements ActivityJoinUserService {

    @Autowired
    ActivityJoinUserRepository activityJoinUserRepository;
    @Autowired
    UserRepository userRepository;
    @Autowired
    FansRepository fansRepository;

    @Override
    public ApiResult getHotAmountTop(String currentUid) {
        // The repository's entry order is the ranking order, and the response keeps it unchanged.
        List<ActivityJoinUser> topList = activityJoinUserRepository.getHotAmountTop();
        List<String> ids = new ArrayList<>();
        topList.stream().forEach(obj -> {
            ids.add(obj.getUid());
        });

        List<User> userList = userRepository.findByIds(ids);
        // Collectors.toMap throws IllegalStateException if two users share a uid, so findByIds
        // must return each uid once; an entry whose user is not found gets a null user below.
        Map<String, User> userMap = userList.stream().collect(Collectors.toMap(User::getUid, o -> o));

        // Loads the follow records in which the current user is the fan, keyed by the followed
        // user's uid; put overwrites duplicates instead of failing.
        List<Fans> fansList = fansRepository.findByFanIdAndStatus(currentUid, BaseStatusEnum.NORMAL);
        Map<String, Fans> fansMap = new HashMap<String, Fans>();
        fansList.forEach(fans -> fansMap.put(fans.getUid(), fans));

        List<ActivityUserVO> resultVo = new ArrayList<>();
        topList.stream().forEach(obj -> {
            ActivityUserVO activityUserVO = new ActivityUserVO();
            activityUserVO.setActivityJoinUser(obj);
            activityUserVO.setUser(userMap.get(obj.getUid()));
            activityUserVO.setIsFans(Objects.nonNull(fansMap.get(obj.getUid())));
            // A user's own entry is always marked as followed, even without a follow record.
            if (currentUid.equals(obj.getUid())){
                activityUserVO.setIsFans(true);
            }
            resultVo.add(activityUserVO);
        });
        return ApiResult.ok(resultVo);
    }

    @Override
    public ApiResult getUserHotAmount(String uid) {

        if (StringUtils.isBlank(uid)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // The position stays 0 when the uid is not in the ranking; otherwise it is the 1-based
        // index, so a match at index 2 gives 3.
        int sort = 0;
        List<ActivityJoinUser> topList = activityJoinUserRepository.getHotAmountTop();
        for (int i = 0; i < topList.size(); i++) {
            ActivityJoinUser activityJoinUser = topList.get(i);
            if (activityJoinUser.getUid().equals(uid)) {
                sort = i + 1;
                break;
            }
        }
        User user = userRepository.findByUid(uid);
        // The user and the join record may each be null, and the order is set only when the join
        // record exists.
        ActivityJoinUser activityJoinUser = this.activityJoinUserRepository.getByUid(uid);
        if (Objects.nonNull(activityJoinUser)) {
            activityJoinUser.setOrder(sort);
        }
        ActivityUserVO activityUserVO = new ActivityUserVO();
        activityUserVO.setUser(user);
        activityUserVO.setActivityJoinUser(activityJoinUser);
        return ApiResult.ok(activityUserVO);
    }
}
