/*
 * Integration tests of the activity services against the real database, with each case using
 * freshly saved users and rows. One test runs through the popularity top list and a user's rank,
 * recommended audio filtered by status and ordered by sort, and saving then partly updating a
 * join-read. It also checks that saving an event sets the day, and that race reads are listed in
 * sort order. The other checks that missing or blank arguments give PARAMETER_ERROR, and that a
 * user who has not joined gets its user but no join record.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.ActivityEvent;
import cn.gallatec.reader.base.entity.ActivityJoinRead;
import cn.gallatec.reader.base.entity.ActivityJoinUser;
import cn.gallatec.reader.base.entity.ActivityRaceRead;
import cn.gallatec.reader.base.entity.ActivityRead;
import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.ActivityEventRepository;
import cn.gallatec.reader.base.repository.ActivityJoinReadRepository;
import cn.gallatec.reader.base.repository.ActivityJoinUserRepository;
import cn.gallatec.reader.base.repository.ActivityRaceReadRepository;
import cn.gallatec.reader.base.repository.ActivityReadRepository;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.ActivityEventService;
import cn.gallatec.reader.base.service.ActivityJoinReadService;
import cn.gallatec.reader.base.service.ActivityJoinUserService;
import cn.gallatec.reader.base.service.ActivityRaceReadService;
import cn.gallatec.reader.base.service.ActivityReadService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.ActivityUserVO;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiCode;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Popularity top list and rank, recommended audio, join-read save and update, events and
 * race reads.
 */
@SpringBootTest(classes = ReaderApplication.class)
class ActivityJoinUserServiceImplTest {

    @Autowired
    private ActivityJoinUserService activityJoinUserService;
    @Autowired
    private ActivityReadService activityReadService;
    @Autowired
    private ActivityJoinReadService activityJoinReadService;
    @Autowired
    private ActivityEventService activityEventService;
    @Autowired
    private ActivityRaceReadService activityRaceReadService;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private UserReadRepository userReadRepository;
    @Autowired
    private FansRepository fansRepository;
    @Autowired
    private ActivityJoinUserRepository activityJoinUserRepository;
    @Autowired
    private ActivityReadRepository activityReadRepository;
    @Autowired
    private ActivityJoinReadRepository activityJoinReadRepository;
    @Autowired
    private ActivityEventRepository activityEventRepository;
    @Autowired
    private ActivityRaceReadRepository activityRaceReadRepository;

    /**
     * The uid is a dashless random UUID set before saving, so the repository keeps it instead of
     * generating an id.
     */
    private String user() {
        User user = new User();
        user.setUid(UUID.randomUUID().toString().replace("-", ""));
        return userRepository.save(user).getUid();
    }

    private void join(String uid, long hot) {
        ActivityJoinUser joinUser = new ActivityJoinUser();
        joinUser.setUid(uid);
        joinUser.setHotAmount(hot);
        activityJoinUserRepository.save(joinUser);
    }

    /**
     * A UserRead with no id gets a clock-based id on save, so later reads have larger ids.
     */
    private Long read() {
        return userReadRepository.save(new UserRead()).getId();
    }

    private void activityRead(Long exampleId, GradeEnum grade, BaseStatusEnum status, int sort) {
        ActivityRead activityRead = new ActivityRead();
        activityRead.setExampleId(exampleId);
        activityRead.setGrade(grade.name());
        activityRead.setStatus(status);
        activityRead.setSort(sort);
        activityReadRepository.save(activityRead);
    }

    private ActivityRaceRead race(Long activityId, BaseStatusEnum status, int sort) {
        ActivityRaceRead raceRead = new ActivityRaceRead();
        raceRead.setActivityId(activityId);
        raceRead.setStatus(status);
        raceRead.setSort(sort);
        return activityRaceReadRepository.save(raceRead);
    }

    @Test
    @SuppressWarnings("unchecked")
    void activityJobs() {
        String first = user();
        String second = user();
        String fan = user();
        // The current time as the hot amount puts these two users above join rows with smaller
        // amounts. The same value is reused below as a unique activity id.
        long hot = System.currentTimeMillis();
        join(first, hot + 2);
        join(second, hot + 1);
        // The third user follows the second, so a top list requested by the third user marks only
        // the second as a fan.
        Fans fans = new Fans();
        fans.setUid(second);
        fans.setFanId(fan);
        fans.setStatus(BaseStatusEnum.NORMAL);
        fansRepository.save(fans);

        List<ActivityUserVO> top = (List<ActivityUserVO>) activityJoinUserService.getHotAmountTop(fan).getData();
        // Higher hot amount first: first (hot + 2) then second (hot + 1), with isFans false then
        // true.
        assertThat(top.subList(0, 2)).extracting(vo -> vo.getUser().getUid(), ActivityUserVO::getIsFans)
                .containsExactly(tuple(first, false), tuple(second, true));
        ActivityUserVO rank = (ActivityUserVO) activityJoinUserService.getUserHotAmount(second).getData();
        assertThat(rank.getUser().getUid()).isEqualTo(second);
        // Second is expected at rank 2, behind first.
        assertThat(rank.getActivityJoinUser().getOrder()).isEqualTo(2);

        Long normal = read();
        Long deleted = read();
        Long sortedFirst = read();
        activityRead(normal, GradeEnum.PRIMARY_THIRD_GRADE, BaseStatusEnum.NORMAL, 1);
        activityRead(deleted, GradeEnum.PRIMARY_THIRD_GRADE, BaseStatusEnum.DEL, 2);
        // Sort 0 is expected before sort 1, and the DEL row is excluded. containsSubsequence
        // allows other recommended reads in between.
        activityRead(sortedFirst, GradeEnum.PRIMARY_THIRD_GRADE, BaseStatusEnum.NORMAL, 0);
        List<UserRead> reads = (List<UserRead>) activityReadService.recommendRead(GradeEnum.PRIMARY_THIRD_GRADE).getData();
        assertThat(reads).extracting(UserRead::getId).containsSubsequence(sortedFirst, normal).doesNotContain(deleted);

        ActivityJoinRead joinRead = new ActivityJoinRead();
        joinRead.setUid(first);
        joinRead.setReadId(normal);
        Long joinId = ((ActivityJoinRead) activityJoinReadService.save(joinRead).getData()).getId();
        // Sets only the id and a new readId; uid stays null.
        ActivityJoinRead change = new ActivityJoinRead();
        change.setId(joinId);
        change.setReadId(deleted);
        activityJoinReadService.update(change);
        ActivityJoinRead stored = activityJoinReadRepository.find(joinId);
        // The null uid in the change leaves the stored uid as it was, while the non-null readId
        // replaces the old one.
        assertThat(stored.getUid()).isEqualTo(first);
        assertThat(stored.getReadId()).isEqualTo(deleted);

        ActivityEvent event = new ActivityEvent();
        event.setUid(first);
        // The stored day is expected to be today's date string, not the given value, so saving
        // sets the day itself.
        event.setDay("2000-01-01");
        Long eventId = ((ActivityEvent) activityEventService.save(event).getData()).getId();
        assertThat(activityEventRepository.find(eventId).getDay()).isEqualTo(TimeUtil.getDateStr());

        // Saved in reverse sort order, so the expected order comes from the sort value and not
        // from id or insertion order; the DEL row must not appear.
        ActivityRaceRead later = race(hot, BaseStatusEnum.NORMAL, 2);
        ActivityRaceRead earlier = race(hot, BaseStatusEnum.NORMAL, 1);
        race(hot, BaseStatusEnum.DEL, 0);
        assertThat(activityRaceReadService.list_2(hot)).extracting(ActivityRaceRead::getId)
                .containsExactly(earlier.getId(), later.getId());
    }

    @Test
    void rejectsMissingArgumentsAndUnjoinedUser() {
        // A blank uid counts as missing, not only null.
        assertThat(activityJoinUserService.getUserHotAmount(" ").getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        assertThat(activityReadService.recommendRead(null).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        assertThat(activityJoinReadService.save(null).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        assertThat(activityJoinReadService.update(null).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());

        // A fresh user with no join row still gets its user, with an empty join record rather than
        // an error.
        ActivityUserVO stranger = (ActivityUserVO) activityJoinUserService.getUserHotAmount(user()).getData();
        assertThat(stranger.getUser()).isNotNull();
        assertThat(stranger.getActivityJoinUser()).isNull();
    }
}
