/*
 * Runs one Spring Boot integration test against the whole application and its real stores,
 * covering share logs, per-day share statistics, user events and WeChat form ids in turn. Each
 * step writes through a service and then reads back through a repository or the same service, so
 * the assertions check what was stored rather than the returned object. Random ids from id() keep
 * the rows of other runs from matching, and countByShareDay is compared with a count taken before
 * the inserts.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.ShareLog;
import cn.gallatec.reader.base.entity.ShareStatistics;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserEvent;
import cn.gallatec.reader.base.entity.WxFormInfo;
import cn.gallatec.reader.base.enums.ShareContentEnum;
import cn.gallatec.reader.base.enums.ShareTypeEnum;
import cn.gallatec.reader.base.repository.ShareLogRepository;
import cn.gallatec.reader.base.repository.UserEventRepositoy;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.repository.WxFormInfoRepository;
import cn.gallatec.reader.base.service.ShareLogService;
import cn.gallatec.reader.base.service.ShareStatisticsService;
import cn.gallatec.reader.base.service.UserEventService;
import cn.gallatec.reader.base.service.WxFormInfoService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.util.WeekUtil;
import cn.gallatec.reader.common.result.ApiCode;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Share log, share statistics with their count per day, user events and WeChat form ids.
 */
@SpringBootTest(classes = ReaderApplication.class)
class ShareStatisticsServiceImplTest {

    @Autowired
    private ShareLogService shareLogService;
    @Autowired
    private ShareStatisticsService shareStatisticsService;
    @Autowired
    private UserEventService userEventService;
    @Autowired
    private WxFormInfoService wxFormInfoService;
    @Autowired
    private ShareLogRepository shareLogRepository;
    @Autowired
    private UserEventRepositoy userEventRepositoy;
    @Autowired
    private WxFormInfoRepository wxFormInfoRepository;
    @Autowired
    private UserRepository userRepository;

    /**
     * A 32-character hex UUID without dashes, used as uid or product id so each run touches rows
     * that no earlier run created.
     */
    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The content is always GROUP, so only product, type and day differ between the rows the test
     * saves and looks up.
     */
    private ShareStatistics statistics(String productId, ShareTypeEnum type, String day) {
        ShareStatistics statistics = new ShareStatistics();
        statistics.setProductId(productId);
        statistics.setShareTypeEnum(type);
        statistics.setShareContentEnum(ShareContentEnum.GROUP);
        statistics.setShareDay(day);
        return statistics;
    }

    @Test
    void logsStatisticsEventsAndFormIds() {
        ShareLog shareLog = new ShareLog();
        shareLog.setUid(id());
        shareLog.setDay("2000-01-01");
        // The day set above is not kept: the assertion shows the save stores today's date instead.
        Long logId = ((ShareLog) shareLogService.save(shareLog).getData()).getId();
        assertThat(shareLogRepository.find(logId).getDay()).isEqualTo(TimeUtil.getDateStr());

        String day = TimeUtil.getDateStr();
        String product = id();
        // The table may already hold rows for today, so only the growth from this count is
        // checked.
        long before = shareStatisticsService.countByShareDay(day);
        ShareStatistics post = statistics(product, ShareTypeEnum.POST, day);
        post.setShareCount(1);
        shareStatisticsService.save(post);
        shareStatisticsService.save(statistics(product, ShareTypeEnum.LINK, day));
        // A LINK row of the previous day, which countByShareDay(day) must leave out; that is why
        // the expected growth is 2 and not 3.
        shareStatisticsService.save(statistics(product, ShareTypeEnum.LINK, TimeUtil.getPreDateStr()));
        // The probe has no id and still returns the row saved from post, so find matches on
        // product, type and day, not on id.
        ShareStatistics found = shareStatisticsService.find(statistics(product, ShareTypeEnum.POST, day));
        assertThat(found.getId()).isEqualTo(post.getId());
        found.setShareCount(7);
        shareStatisticsService.update(found);
        assertThat(shareStatisticsService.find(statistics(product, ShareTypeEnum.POST, day)).getShareCount()).isEqualTo(7);
        assertThat(shareStatisticsService.countByShareDay(day)).isEqualTo(before + 2);

        UserEvent event = new UserEvent();
        event.setUid(id());
        event.setCount(1);
        event.setDay("2000-01-01");
        Long eventId = ((UserEvent) userEventService.saveUserEvent(event).getData()).getId();
        UserEvent change = new UserEvent();
        change.setId(eventId);
        change.setCount(4);
        // The change carries only id and count; the assertion shows update keeps the stored day
        // instead of clearing it.
        userEventService.updateUserEvent(change);
        assertThat(userEventRepositoy.find(eventId)).extracting(UserEvent::getCount, UserEvent::getDay).containsExactly(4, "2000-01-01");
        UserEvent today = new UserEvent();
        today.setUid(id());
        // saveEvent, unlike saveUserEvent, stamps today's date on an event saved without a day.
        Long todayId = ((UserEvent) userEventService.saveEvent(today).getData()).getId();
        assertThat(userEventRepositoy.find(todayId).getDay()).isEqualTo(TimeUtil.getDateStr());

        User user = new User();
        user.setUid(id());
        user.setOpenId("open-" + user.getUid());
        // The user row must exist first, since a uid without one can be refused, as the last block
        // shows.
        userRepository.save(user);
        // Form records are looked up by uid and this feature, the current week number as text.
        String week = WeekUtil.currentWeek() + "";
        WxFormInfo form = new WxFormInfo();
        form.setUid(user.getUid());
        form.setFormId("form-1");
        Long formId = ((WxFormInfo) wxFormInfoService.save(form).getData()).getId();
        WxFormInfo again = new WxFormInfo();
        again.setUid(user.getUid());
        again.setFormId("form-2");
        // A second save for the same uid in the same week reuses the first record's id instead of
        // adding a row.
        assertThat(((WxFormInfo) wxFormInfoService.save(again).getData()).getId()).isEqualTo(formId);
        // The stored row holds the latest form id and the user's openId, although neither save set
        // an openId.
        WxFormInfo stored = wxFormInfoRepository.findByUidAndFeature(user.getUid(), week);
        assertThat(stored).extracting(WxFormInfo::getId, WxFormInfo::getFormId, WxFormInfo::getOpenId)
                .containsExactly(formId, "form-2", user.getOpenId());

        // a uid without a user row is refused only when it has no record of this week
        WxFormInfo unknown = new WxFormInfo();
        unknown.setUid(id());
        assertThat(wxFormInfoService.save(unknown).getCode()).isEqualTo(ApiCode.NO_UID.getCode());
        unknown.setFeature(week);
        // Stored straight through the repository with this week's feature, bypassing the user
        // check, so the next service save finds a record.
        Long kept = wxFormInfoRepository.save(unknown).getId();
        WxFormInfo next = new WxFormInfo();
        next.setUid(unknown.getUid());
        next.setFormId("form-3");
        // The save now succeeds and reuses kept, even though the uid still has no user row.
        assertThat(((WxFormInfo) wxFormInfoService.save(next).getData()).getId()).isEqualTo(kept);
    }
}
