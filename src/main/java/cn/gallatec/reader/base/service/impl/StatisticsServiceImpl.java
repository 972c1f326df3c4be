/*
 * Builds per-day, per-channel statistics snapshots and serves them back. There are four kinds: a
 * daily user and order report, counts for each example, reading-score buckets, and interaction
 * rankings. The three computations backed by a database persist through repositories, while the
 * interaction rankings are rebuilt as Redis lists. The view and list methods only read what those
 * computations stored, so they return nothing useful for a day or channel until the matching
 * computation has run. allStatistics runs all four computations for every channel. Reruns behave
 * differently: the daily report and read statistics skip existing rows, example statistics return
 * an error, and the Redis rankings are deleted and rebuilt.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Channel;
import cn.gallatec.reader.base.entity.DailyReport;
import cn.gallatec.reader.base.entity.ExampleStatistics;
import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.entity.UserReadStatistics;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.base.repo.AuthRepo;
import cn.gallatec.reader.base.repo.OrderRepo;
import cn.gallatec.reader.base.repository.ChannelRepository;
import cn.gallatec.reader.base.repository.DailyReportRepository;
import cn.gallatec.reader.base.repository.ExampleStatisticsRepository;
import cn.gallatec.reader.base.repository.ExperienceOrderRepository;
import cn.gallatec.reader.base.repository.FirstLoginRepository;
import cn.gallatec.reader.base.repository.LikeLogRepository;
import cn.gallatec.reader.base.repository.LoginLogRepository;
import cn.gallatec.reader.base.repository.PlayLogRepository;
import cn.gallatec.reader.base.repository.PostsRepository;
import cn.gallatec.reader.base.repository.ProductRepository;
import cn.gallatec.reader.base.repository.ShareLogRepository;
import cn.gallatec.reader.base.repository.UserEventRepositoy;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserReadStatisticsRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.repository.UserTaskRecordRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.util.AmountUtils;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsIntegralVO;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.base.util.Constants;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Stateless apart from the injected repositories and the RedisTemplate; every method takes its day
 * and channel as arguments and reads or writes shared storage.
 */
@Service
public class StatisticsServiceImpl implements StatisticsService {

    private static  final Logger log = LoggerFactory.getLogger(StatisticsServiceImpl.class);

    @Autowired
    private DailyReportRepository dailyReportRepository;

    @Autowired
    private UserReadRepository userReadRepository;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private LoginLogRepository loginLogRepository;

    @Autowired
    private PlayLogRepository playLogRepository;

    @Autowired
    private ShareLogRepository shareLogRepository;

    @Autowired
    private ExampleStatisticsRepository exampleStatisticsRepository;

    @Autowired
    private UserReadStatisticsRepository userReadStatisticsRepository;

    @Autowired
    private UserTaskRecordRepository userTaskRecordRepository;

    @Autowired
    private LikeLogRepository likeLogRepository;

    @Autowired
    private PostsRepository postsRepository;

    /**
     * Raw RedisTemplate used to store and read lists of StatisticsInteractiveVO under the
     * interaction ranking keys.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private UserEventRepositoy userEventRepositoy;

    @Autowired
    private ProductRepository productRepository;

    @Autowired
    private OrderRepo orderRepo;

    @Autowired
    private AuthRepo authRepo;

    @Autowired
    private ChannelRepository channelRepository;

    @Autowired
    private FirstLoginRepository firstLoginRepository;

    @Autowired
    private ExperienceOrderRepository experienceOrderRepository;

    /**
     * Keys of the map produced by fillScoreInfo; the four threshold buckets are cumulative, so a
     * score of 95 is counted under all four of them.
     */
    private static final String GT_90_SCORE_KEY = "gt90Amount";
    private static final String GT_80_SCORE_KEY = "gt80Amount";
    private static final String GT_70_SCORE_KEY = "gt70Amount";
    private static final String GT_60_SCORE_KEY = "gt60Amount";
    private static final String OTHER_SCORE_KEY = "otherAmount";

    /**
     * Value of the day argument of interactiveList that selects the seven-day ranking list; any
     * other value selects the previous-day list unless it matches MONTH_AGO_KEY.
     */
    private static final String SEVEN_DAY_AGO_KEY = "sevenDay";

    private static final String MONTH_AGO_KEY = "month";

    /**
     * Returns ok even when statisticsDailyReport skipped the work because a report for this day
     * and channel already existed.
     */
    @Override
    public ApiResult userStatistics(String day, String channel) {
        // 统计用户数据
        statisticsDailyReport(day, channel);
        return ApiResult.ok();
    }

    private void statisticsDailyReport(String day, String channel) {
        // An existing report for the day and channel short-circuits the whole computation, so
        // reruns never refresh it; the stored row has to be removed before it can be recomputed.
        DailyReport dailyReport = dailyReportRepository.findByDayAndChannel(day, channel);
        if (Objects.nonNull(dailyReport)) { // 已经有数据, 不统计
            return;
        }
        // dateStart and dateEnd bound the day for the time-range queries, and sevenDayAgo is
        // shared by the three seven-day queries below.
        String dateStart = TimeUtil.getDateStart(day);
        String dateEnd = TimeUtil.getDateEnd(day);
        String sevenDayAgo = TimeUtil.getSevenDayAgo(day);
        // 统计新注册、新游客及累计注册用户数
        int newRegisterAmount = userRepository.newRegisterAmount(dateStart, dateEnd, channel);
        int newVisitorAmount = userRepository.newVisitorAmount(dateStart, dateEnd, channel);
        int totalRegisterAmount = userRepository.totalRegisterAmount(channel, dateEnd);
        int uv = loginLogRepository.countByLoginDayAndChannel(day, channel); // uv, 活跃用户
        int sevenAliveAmount = loginLogRepository.aliveAmount(sevenDayAgo, day, channel); // 近7日存活数
        int monthAliveAmount = loginLogRepository.aliveAmount(TimeUtil.getMonthAgo(day), day, channel); // 近月存活数
        int sevenVisitAmount = loginLogRepository.sevenDayVisitAmount(sevenDayAgo, day, channel); // 近7日进入用户
        int sevenReadAmount = userReadRepository.sevenDayReadAmount(sevenDayAgo, day, channel); // 近7日阅读用户
        // pvAmount takes only the day, so every channel's report for that day gets the same pv
        // value.
        int pv = userEventRepositoy.pvAmount(day);
        int userCount = firstLoginRepository.getUserCount(day, channel);
        dailyReport = new DailyReport();
        dailyReport.setTotalFirstLogin(userCount);
        dailyReport.setUv(uv);
        dailyReport.setPv(pv);
        dailyReport.setRegisterAmount(newRegisterAmount);
        dailyReport.setTotalRegisterAmount(totalRegisterAmount);
        dailyReport.setVisitAmount(newVisitorAmount);
        dailyReport.setDay(day);
        dailyReport.setChannel(channel);
        // For example, with uv 100, 30 new registrations and 20 new visitors, oldAliveAmount is
        // 50; the clamp below keeps it at 0 whenever the new-user counts add up to more than uv.
        int oldAliveAmount = uv - newRegisterAmount - newVisitorAmount; // 老存活用户数 = 活跃用户(uv) - 新注册用户 - 新游客用户
        if (oldAliveAmount < 0) {
            oldAliveAmount = 0;
        }
        // Not clamped, unlike oldAliveAmount; this value is the denominator of both alive
        // percentages, e.g. 1000 total, 30 and 20 new gives 950, and 190 seven-day alive gives
        // percent(190, 950).
        int oldUserAmount = totalRegisterAmount - newRegisterAmount - newVisitorAmount; // 老用户量 = 注册用户 - 新注册用户 - 新游客用户
        dailyReport.setOldAliveAmount(oldAliveAmount);
        dailyReport.setOldAlivePercent(AmountUtils.percent(oldAliveAmount, uv));
        dailyReport.setRegisterPercent(AmountUtils.percent(newRegisterAmount, uv));
        dailyReport.setVisitPercent(AmountUtils.percent(newVisitorAmount, uv));
        dailyReport.setSevenAliveAmount(sevenAliveAmount);
        dailyReport.setSevenAlivePercent(AmountUtils.percent(sevenAliveAmount, oldUserAmount));
        dailyReport.setMonthAliveAmount(monthAliveAmount);
        dailyReport.setMonthAlivePercent(AmountUtils.percent(monthAliveAmount, oldUserAmount));
        dailyReport.setSevenVisitAmount(sevenVisitAmount);
        dailyReport.setSevenReadAmount(sevenReadAmount);

        // 查询日期内所有购买项
        List<Map<String, Object>> orderCount = orderRepo.orderCount(Constants.BIZ_CODE, dateStart, dateEnd);
        log.info("dailyReport order count info : {}", JSONObject.toJSONString(orderCount));

        Map<String, Integer> productOrderCount = new HashMap<>();
        // 按产品装入订单数
        orderCount.forEach(countInfo -> {
            // Each row must carry non-null "pid" and "count" values; pid is kept as a string so it
            // can be matched against product.getId()+"", and a repeated pid overwrites the earlier
            // count.
            productOrderCount.put(countInfo.get("pid").toString(),
                    NumberUtils.createInteger(countInfo.get("count").toString()));
            log.info("dailyReport order pid：{},count:{}", countInfo.get("pid").toString(),
                    countInfo.get("count").toString());
        });

        int monthCount = 0;
        int yearCount = 0;
        int experienceCount = 0;

        // Only products whose pay type is named MONTH or YEAR add to the counts; orders for other
        // pay types of this channel are ignored, and a product with no matching order adds 0.
        List<Product> productList = productRepository.findListByChannelAndStatus(channel);
        for (Product product : productList) {
            if (product.getPayType().name().equals("MONTH")) {
                monthCount += productOrderCount.getOrDefault(product.getId()+""  ,0);
            }
            if (product.getPayType().name().equals("YEAR"))  {
                yearCount += productOrderCount.getOrDefault(product.getId()+"", 0);
            }
        }

        // Experience orders are counted only for channel "3001", and that query is bounded by date
        // alone.
        if ("3001".equals(channel)) {
            experienceCount = experienceOrderRepository.totalExperienceAmount(dateStart , dateEnd);
        }

        // totalCount is the shared denominator for the conversion shares, e.g. month 6, year 3 and
        // experience 1 give 10, so the monthly share is percent(6, 10) and the yearly share is
        // percent(3, 10).
        int totalCount = monthCount + yearCount + experienceCount;

        dailyReport.setMonthlyPayment(monthCount);
        dailyReport.setMonthlyConversion("0");
        // Each share starts as the string "0" and is computed only when its own count is positive,
        // which also guarantees totalCount is positive whenever percent is called here.
        if (monthCount > 0) {
            dailyReport.setMonthlyConversion(AmountUtils.percent(monthCount, totalCount));
        }
        dailyReport.setYearlyPayment(yearCount);
        dailyReport.setYearlyConversion("0");
        if (yearCount> 0) {
            dailyReport.setYearlyConversion(AmountUtils.percent(yearCount, totalCount));
        }
        // todo 连续包月
        dailyReport.setConsecutiveMonthly(0);
        dailyReport.setConsecutiveConversion("0");


        // Unlike the monthly and yearly shares, no "0" default is set here, so with zero
        // experience orders the conversion field keeps the entity's initial value.
        dailyReport.setExperiencePayment(experienceCount);
        if (experienceCount > 0) {
            dailyReport.setExperienceConversion(AmountUtils.percent(experienceCount , totalCount));
        }

        dailyReport.setTotalPayment(totalCount);
        Integer dailyVipCount = 0;

        // dailyUser lists the uids with events on this day and channel; authRepo then counts how
        // many of them bought, relative to the start of the day, and an empty list skips the query
        // and leaves the count at 0.
        List<String> dailyUser = userEventRepositoy.dailyUser(day, channel);
        if (!CollectionUtils.isEmpty(dailyUser)) {
            dailyVipCount = authRepo.userBuyCountByBizCode(dailyUser,TimeUtil.strToDate(dateStart));
        }


        dailyReport.setVipUv(dailyVipCount);
        // For example, uv 100 with 15 VIP users gives 85 users still to convert, and that number
        // is the denominator of totalConversion further down.
        int waitVipUv = uv - dailyVipCount;
        dailyReport.setWaitVipUv(waitVipUv);
        dailyReport.setVipProportion(AmountUtils.percent(dailyVipCount , uv));
        // Counts all VIPs of the channel as of the start of the day; this is the denominator of
        // aliveVipProportion, i.e. the share of VIPs that were active that day.
        Integer allVipCount = authRepo.vipCountByBizCode(TimeUtil.strToDate(dateStart), channel);

        dailyReport.setVipCount(allVipCount);

        dailyReport.setAliveVipProportion(AmountUtils.percent(dailyVipCount, allVipCount));



        dailyReport.setTotalConversion(AmountUtils.percent(totalCount,waitVipUv));
        // vv counts the channel's plays on the day; perCapitaPlay divides it by uv, e.g. 300 plays
        // over 100 active users.
        int vv = playLogRepository.countByChannelAndPlayDate(channel, day); // vv, 播放次数
        dailyReport.setVv(vv);
        dailyReport.setPerCapitaPlay(AmountUtils.division(vv, uv));
        // 保存日数据
        dailyReportRepository.save(dailyReport);
    }


    /**
     * Counts plays, reads and shares of each example for the day and in total, turning each
     * grouped query into an id-to-count map. It writes one row per example for this channel. A
     * second run for the same day and channel returns DATA_ERROR instead of ok.
     */
    @Override
    public ApiResult exampleStatistics(String day, String channel) {
        ExampleStatistics exampleStatistics = new ExampleStatistics();
        exampleStatistics.setChannel(channel);
        exampleStatistics.setDay(day);
        // The probe carries only the channel and day, so the check concerns the whole day's batch
        // rather than any single example.
        boolean isExists = exampleStatisticsRepository.exists(exampleStatistics);
        if (isExists) {
            return ApiResult.error(ApiCode.DATA_ERROR);
        }
        List<Object[]> playAmountObj = playLogRepository.examplePlayAmount(day, channel);
        // Each of the six queries returns rows of [exampleId, count], which listObjArr2Map turns
        // into a map keyed by example id.
        Map<Long, Integer> playAmountMap = listObjArr2Map(playAmountObj);

        List<Object[]> allPlayAmount = playLogRepository.exampleAllPlayAmount(channel);
        Map<Long, Integer> allPlayAmountMap = listObjArr2Map(allPlayAmount);

        List<Object[]> readAmount = userReadRepository.exampleReadAmount(day, channel);
        Map<Long, Integer> readAmountMap = listObjArr2Map(readAmount);

        List<Object[]> allReadAmount = userReadRepository.exampleAllReadAmount(channel);
        Map<Long, Integer> allReadAmountMap = listObjArr2Map(allReadAmount);

        List<Object[]> shareAmount = shareLogRepository.exampleShareAmount(day, channel);
        Map<Long, Integer> shareAmountMap = listObjArr2Map(shareAmount);

        List<Object[]> shareAllAmount = shareLogRepository.exampleAllShareAmount(channel);
        Map<Long, Integer> shareAllAmountMap = listObjArr2Map(shareAllAmount);

        // The example list has no channel filter, so every example gets a row for each channel;
        // examples with no activity get zero counts via getOrDefault.
        List<UserRead> exampleList = userReadRepository.findByType(ReadTypeEnum.EXAMPLE);
        List<ExampleStatistics> exampleStatisticsList = new ArrayList<>();
        exampleList.forEach(example -> {
            Long exampleId = example.getId();
            ExampleStatistics info = new ExampleStatistics();
            info.setDay(day);
            info.setExampleId(exampleId);
            info.setChannel(channel);
            info.setTitle(example.getTitle());
            info.setGrade(example.getGrade());

            info.setTodayPlayAmount(playAmountMap.getOrDefault(exampleId, 0));
            info.setTodayReadAmount(readAmountMap.getOrDefault(exampleId, 0));
            info.setTodayShareAmount(shareAmountMap.getOrDefault(exampleId, 0));

            info.setTotalPlayAmount(allPlayAmountMap.getOrDefault(exampleId, 0));
            info.setTotalReadAmount(allReadAmountMap.getOrDefault(exampleId, 0));
            info.setTotalShareAmount(shareAllAmountMap.getOrDefault(exampleId, 0));
            exampleStatisticsList.add(info);
        });

        // The whole batch is saved in one call, after every example has been filled.
        exampleStatisticsRepository.save(exampleStatisticsList);
        return ApiResult.ok();
    }

    /**
     * Returns ok with no payload when the day and channel were already computed, and returns the
     * saved entity otherwise. The same bucketing is done three times: for the day, for the seven
     * days before it and for the month before it.
     */
    @Override
    public ApiResult readStatistics(String day, String channel) {
        UserReadStatistics userReadStatistics = userReadStatisticsRepository.findByDayAndChannel(day, channel);
        if (Objects.nonNull(userReadStatistics)) { // 已经有数据, 不统计
            return ApiResult.ok();
        }
        // Only reads of type READ are bucketed; fillScoreInfo returns an empty map for no reads,
        // so every getOrDefault below falls back to 0.
        List<UserRead> userReadList = userReadRepository.findByDayAndChannelAndType(day, channel, ReadTypeEnum.READ);
        Map<String, Integer> todayAmount = fillScoreInfo(userReadList);

        userReadStatistics = new UserReadStatistics();
        userReadStatistics.setDay(day);
        userReadStatistics.setChannel(channel);

        // The total counts every read, including those with a null score, which fillScoreInfo puts
        // in the other bucket. The buckets are cumulative: scores 95, 85 and 50 give a total of 3,
        // gt90 1, gt80 2, gt70 2, gt60 2 and other 1.
        int totalAmount = userReadList.size();
        Integer gt90Amount = todayAmount.getOrDefault(GT_90_SCORE_KEY, 0);
        Integer gt80Amount = todayAmount.getOrDefault(GT_80_SCORE_KEY, 0);
        Integer gt70Amount = todayAmount.getOrDefault(GT_70_SCORE_KEY, 0);
        Integer gt60Amount = todayAmount.getOrDefault(GT_60_SCORE_KEY, 0);
        Integer otherAmount = todayAmount.getOrDefault(OTHER_SCORE_KEY, 0);
        userReadStatistics.setTotalReadAmount(totalAmount);
        userReadStatistics.setGreaterThan90(gt90Amount);
        userReadStatistics.setGreaterThan80(gt80Amount);
        userReadStatistics.setGreaterThan70(gt70Amount);
        userReadStatistics.setGreaterThan60(gt60Amount);
        userReadStatistics.setOtherAmount(otherAmount);
        userReadStatistics.setGreaterThan90Percent(AmountUtils.percent(gt90Amount, totalAmount));
        userReadStatistics.setGreaterThan80Percent(AmountUtils.percent(gt80Amount, totalAmount));
        userReadStatistics.setGreaterThan70Percent(AmountUtils.percent(gt70Amount, totalAmount));
        userReadStatistics.setGreaterThan60Percent(AmountUtils.percent(gt60Amount, totalAmount));
        userReadStatistics.setOtherPercent(AmountUtils.percent(otherAmount, totalAmount));

        // The seven-day query takes the read type as an ordinal int, whereas the single-day query
        // above takes the enum itself.
        List<UserRead> sevenReadList = userReadRepository.findReadData(TimeUtil.getSevenDayAgo(day), day, channel, ReadTypeEnum.READ.ordinal());
        Map<String, Integer> sevenAmount = fillScoreInfo(sevenReadList);
        int sevenTotalAmount = sevenReadList.size();
        Integer sevenGt90Amount = sevenAmount.getOrDefault(GT_90_SCORE_KEY, 0);
        Integer sevenGt80Amount = sevenAmount.getOrDefault(GT_80_SCORE_KEY, 0);
        Integer sevenGt70Amount = sevenAmount.getOrDefault(GT_70_SCORE_KEY, 0);
        Integer sevenGt60Amount = sevenAmount.getOrDefault(GT_60_SCORE_KEY, 0);
        Integer sevenOtherAmount = sevenAmount.getOrDefault(OTHER_SCORE_KEY, 0);
        userReadStatistics.setSevenTotalReadAmount(sevenTotalAmount);
        userReadStatistics.setSevenGreaterThan90(sevenGt90Amount);
        userReadStatistics.setSevenGreaterThan80(sevenGt80Amount);
        userReadStatistics.setSevenGreaterThan70(sevenGt70Amount);
        userReadStatistics.setSevenGreaterThan60(sevenGt60Amount);
        userReadStatistics.setSevenOtherAmount(sevenOtherAmount);
        userReadStatistics.setSevenGreaterThan90Percent(AmountUtils.percent(sevenGt90Amount, sevenTotalAmount));
        userReadStatistics.setSevenGreaterThan80Percent(AmountUtils.percent(sevenGt80Amount, sevenTotalAmount));
        userReadStatistics.setSevenGreaterThan70Percent(AmountUtils.percent(sevenGt70Amount, sevenTotalAmount));
        userReadStatistics.setSevenGreaterThan60Percent(AmountUtils.percent(sevenGt60Amount, sevenTotalAmount));
        userReadStatistics.setSevenOtherPercent(AmountUtils.percent(sevenOtherAmount, sevenTotalAmount));

        // Same bucketing over the month window that ends on the same day.
        List<UserRead> monthReadList = userReadRepository.findReadData(TimeUtil.getMonthAgo(day), day,
                channel, ReadTypeEnum.READ.ordinal());
        Map<String, Integer> monthAmount = fillScoreInfo(monthReadList);
        int monthTotalAmount = monthReadList.size();
        Integer monthGt90Amount = monthAmount.getOrDefault(GT_90_SCORE_KEY, 0);
        Integer monthGt80Amount = monthAmount.getOrDefault(GT_80_SCORE_KEY, 0);
        Integer monthGt70Amount = monthAmount.getOrDefault(GT_70_SCORE_KEY, 0);
        Integer monthGt60Amount = monthAmount.getOrDefault(GT_60_SCORE_KEY, 0);
        Integer monthOtherAmount = monthAmount.getOrDefault(OTHER_SCORE_KEY, 0);
        userReadStatistics.setMonthTotalReadAmount(monthTotalAmount);
        userReadStatistics.setMonthGreaterThan90(monthGt90Amount);
        userReadStatistics.setMonthGreaterThan80(monthGt80Amount);
        userReadStatistics.setMonthGreaterThan70(monthGt70Amount);
        userReadStatistics.setMonthGreaterThan60(monthGt60Amount);
        userReadStatistics.setMonthOtherAmount(monthOtherAmount);
        userReadStatistics.setMonthGreaterThan90Percent(AmountUtils.percent(monthGt90Amount, monthTotalAmount));
        userReadStatistics.setMonthGreaterThan80Percent(AmountUtils.percent(monthGt80Amount, monthTotalAmount));
        userReadStatistics.setMonthGreaterThan70Percent(AmountUtils.percent(monthGt70Amount, monthTotalAmount));
        userReadStatistics.setMonthGreaterThan60Percent(AmountUtils.percent(monthGt60Amount, monthTotalAmount));
        userReadStatistics.setMonthOtherPercent(AmountUtils.percent(monthOtherAmount, monthTotalAmount));
        UserReadStatistics readStatistics = userReadStatisticsRepository.save(userReadStatistics);
        return ApiResult.ok(readStatistics);
    }

    /**
     * Both bounds default to the previous day, so a call with both blank returns that single day's
     * report.
     */
    @Override
    public ApiResult userView(String startDay, String endDay, String channel) {
        if (StringUtils.isBlank(startDay)) {
            startDay = TimeUtil.getPreDateStr();
        }
        if (StringUtils.isBlank(endDay)) {
            endDay = TimeUtil.getPreDateStr();
        }
        List<DailyReport> dailyReportList = dailyReportRepository.findDailyReportData(startDay, endDay, channel);
        return ApiResult.ok(dailyReportList);
    }

    /**
     * A blank day defaults to the previous day; the rows come from exampleStatistics, so nothing
     * is returned until it has run for that day.
     */
    @Override
    public ApiResult exampleView(String day, String channel) {
        if (StringUtils.isBlank(day)) {
            day = TimeUtil.getPreDateStr();
        }
        List<ExampleStatistics> exampleStatistics = exampleStatisticsRepository.findByDayAndChannel(day, channel);
        return ApiResult.ok(exampleStatistics);
    }

    /**
     * Always reads the previous day's row; the payload is null if readStatistics has not run for
     * that day and channel.
     */
    @Override
    public ApiResult readView(String channel) {
        UserReadStatistics userReadStatistics = userReadStatisticsRepository.findByDayAndChannel(TimeUtil.getPreDateStr(), channel);
        return ApiResult.ok(userReadStatistics);
    }

    /**
     * A blank day defaults to the previous day. The probe filters by day, channel and grade, and
     * the results are sorted descending by the property named in type, so type must be a sortable
     * field of ExampleStatistics.
     */
    @Override
    public ApiResult exampleList(String day, String channel, GradeEnum grade, String type) {
        if (StringUtils.isBlank(day)) {
            day = TimeUtil.getPreDateStr();
        }
        ExampleStatistics exampleStatistics = new ExampleStatistics();
        exampleStatistics.setDay(day);
        exampleStatistics.setChannel(channel);
        exampleStatistics.setGrade(grade);
        List<ExampleStatistics> exampleStatisticsList = exampleStatisticsRepository.find(exampleStatistics, 0l, 100,
                Sort.by(Sort.Direction.DESC, type));
        return ApiResult.ok(exampleStatisticsList);
    }


    /**
     * Collects the uids that logged in during the seven days before the previous day. With no
     * grade, every matching user is returned; with a grade, only users of that grade with NORMAL
     * status.
     */
    @Override
    public ApiResult<List<User>> loginUserList(String channel, GradeEnum grade) {
        String day = TimeUtil.getPreDateStr();
        List<String> uidList = loginLogRepository.sevenDayVisitList(TimeUtil.getSevenDayAgo(day), day, channel);
        List<User> userList;
        if (Objects.isNull(grade)) {
            userList = userRepository.findByIds(uidList);
        } else {
            userList = userRepository.findByUidInAndGradeAndStatusEnum(uidList, grade, BaseStatusEnum.NORMAL);
        }
        return ApiResult.ok(userList);
    }

    /**
     * Same selection as loginUserList, except the uids come from read records instead of logins.
     */
    @Override
    public ApiResult<List<User>> saveReadList(String channel, GradeEnum grade) {
        String day = TimeUtil.getPreDateStr();
        List<String> uidList = userReadRepository.sevenDayReadList(TimeUtil.getSevenDayAgo(day), day, channel);
        List<User> userList;
        if (Objects.isNull(grade)) {
            userList = userRepository.findByIds(uidList);
        } else {
            userList = userRepository.findByUidInAndGradeAndStatusEnum(uidList, grade, BaseStatusEnum.NORMAL);
        }
        return ApiResult.ok(userList);
    }

    /**
     * Each row is [uid, integral sum]. A first pass gathers the uids so the users can be loaded in
     * one query, and a second pass builds the VOs in the repository's row order. A uid with no
     * user record gets a null user.
     */
    @Override
    public ApiResult<List<StatisticsIntegralVO>> integralList(String channel) {
        String day = TimeUtil.getPreDateStr();
        List<Object[]> integralUserList = userTaskRecordRepository.sumIntegralUserTop100(TimeUtil.getSevenDayAgo(day), day, channel);
        List<String> uidList = new ArrayList<>();
        for (Object[] objects : integralUserList) {
            if (Objects.nonNull(objects)) {
                uidList.add(objects[0].toString());
            }
        }
        List<User> userList = userRepository.findByIds(uidList);
        // Collectors.toMap throws IllegalStateException if the loaded users contain the same uid
        // twice.
        Map<String, User> userMap = userList.stream().collect(Collectors.toMap(User::getUid, user -> user));
        List<StatisticsIntegralVO> integralVOList = new ArrayList<>();
        for (Object[] objects : integralUserList) {
            if (Objects.nonNull(objects)) {
                StatisticsIntegralVO statisticsIntegralVO = new StatisticsIntegralVO();
                String uid = objects[0].toString();
                statisticsIntegralVO.setUser(userMap.get(uid));
                statisticsIntegralVO.setIntegralAmount(NumberUtils.createInteger(objects[1].toString()));
                integralVOList.add(statisticsIntegralVO);
            }
        }
        return ApiResult.ok(integralVOList);
    }

    /**
     * Rebuilds three rankings for the channel: the day itself (start equals end), the seven days
     * before it and the month before it, each in its own Redis list.
     */
    @Override
    public ApiResult interactiveStatistics(String day, String channel) {
        // 前一日互动
        String startDay = day;
        // The three key strings are repeated in interactiveList, and the two sets must stay
        // identical or the list methods will read empty keys.
        String redisKey = "cn:gallatec:reader:pre_day_interactive_top_100_" + channel;
        interactiveStatisticsData(redisKey, startDay, day, channel);


        // 近七日互动
        startDay = TimeUtil.getSevenDayAgo(day);
        redisKey = "cn:gallatec:reader:seven_day_interactive_top_100_key_" + channel;
        interactiveStatisticsData(redisKey, startDay, day, channel);

        // 月互动
        startDay = TimeUtil.getMonthAgo(day);
        redisKey = "cn:gallatec:reader:month_day_interactive_top_100_key_" + channel;
        interactiveStatisticsData(redisKey, startDay, day, channel);
        return ApiResult.ok();
    }

    /**
     * Deletes the key first, so readers see an empty list until the rebuilt ranking is pushed at
     * the end. Each read's score is likes + 5 × comments + 10 × shares, e.g. 4 likes, 2 comments
     * and 1 share give 4 + 10 + 10 = 24.
     */
    private void interactiveStatisticsData(String redisKey, String startDay, String preDateStr, String channel) {
        // 清除 redis
        redisTemplate.delete(redisKey);
        List range = redisTemplate.opsForList().range(redisKey, 0, -1);
        System.out.println(JSONObject.toJSONString(range));
        // 获取阅读点赞、评论、分享排行
        List<Object[]> userReadLikeTop = likeLogRepository.findUserReadLikeTop(startDay, preDateStr, channel);
        Map<Long, Integer> likeMap = listObjArr2Map(userReadLikeTop);
        // The union of ids from all three rankings makes sure a read with only comments or only
        // shares is still scored.
        Set<Long> readIds = new HashSet<>(likeMap.keySet());
        List<Object[]> commentTop = postsRepository.commentTop(startDay, preDateStr, channel);
        Map<Long, Integer> commentMap = listObjArr2Map(commentTop);
        readIds.addAll(commentMap.keySet());
        List<Object[]> shareTop = shareLogRepository.findShareTop(startDay, preDateStr, channel);
        Map<Long, Integer> shareMap = listObjArr2Map(shareTop);
        readIds.addAll(shareMap.keySet());
        Map<Long, Integer> recReadMap = new HashMap<>();
        readIds.forEach(readId -> {
            Integer like = likeMap.getOrDefault(readId, 0);
            Integer comment = commentMap.getOrDefault(readId, 0);
            Integer share = shareMap.getOrDefault(readId, 0);
            int recNumber = like + comment * 5 + share * 10;
            recReadMap.put(readId,recNumber);
        });
        List<Map.Entry<Long, Integer>> list = new ArrayList<>(recReadMap.entrySet());
        // Sorts descending by score; reads with equal scores keep the HashMap's iteration order,
        // which is unspecified.
        list.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
        System.out.println(JSONObject.toJSONString(list));
        // The ranking is capped at 1000 entries.
        if (list.size() > 1000) {
            list = list.subList(0, 1000);
        }

        List<Long> recReadIds = new ArrayList<>();
        list.forEach(entry -> recReadIds.add(entry.getKey()));

        // Every ranked id must resolve to a UserRead, because the loop below dereferences the
        // loaded record to find its author.
        List<UserRead> userReads = userReadRepository.findByIds(recReadIds);
        List<String> uidList = new ArrayList<>();
        userReads.forEach(userRead -> uidList.add(userRead.getUid()));

        Map<Long, UserRead> userReadMap = userReads.stream().collect(Collectors.toMap(UserRead::getId, userRead -> userRead));

        List<User> userList = userRepository.findByIds(uidList);
        Map<String, User> userMap = userList.stream().collect(Collectors.toMap(User::getUid, user -> user));

        List<StatisticsInteractiveVO> interactiveVOS = new ArrayList<>();
        // Iterates recReadIds rather than the loaded entities so the Redis list keeps the
        // descending score order.
        recReadIds.forEach(readId -> {
            StatisticsInteractiveVO interactiveVO = new StatisticsInteractiveVO();
            interactiveVO.setScore(recReadMap.get(readId));
            UserRead userRead = userReadMap.get(readId);
            interactiveVO.setUserRead(userRead);
            interactiveVO.setUser(userMap.get(userRead.getUid()));

            Integer like = likeMap.getOrDefault(readId, 0);
            Integer comment = commentMap.getOrDefault(readId, 0);
            Integer share = shareMap.getOrDefault(readId, 0);
            interactiveVO.setLikeAmount(like);
            interactiveVO.setCommentAmount(comment);
            interactiveVO.setShareAmount(share);
            interactiveVOS.add(interactiveVO);
        });
        // An empty ranking is not pushed, so the key stays absent after the delete above.
        if (!interactiveVOS.isEmpty()) {
            redisTemplate.opsForList().rightPushAll(redisKey, interactiveVOS);
        }
    }

    /**
     * The day argument is a selector rather than a date: "sevenDay" and "month" pick those lists,
     * and anything else picks the single-day list. The read range 0 to 1000 is inclusive at both
     * ends, which covers the whole list of at most 1000 entries.
     */
    @Override
    public ApiResult<List<StatisticsInteractiveVO>> interactiveList(String day, String channel, GradeEnum grade) {
        String redisKey = "cn:gallatec:reader:pre_day_interactive_top_100_" + channel;
        if (Objects.equals(SEVEN_DAY_AGO_KEY, day)) {
            redisKey = "cn:gallatec:reader:seven_day_interactive_top_100_key_" + channel;
        }
        if (Objects.equals(MONTH_AGO_KEY, day)) {
            redisKey = "cn:gallatec:reader:month_day_interactive_top_100_key_" + channel;
        }
        List<StatisticsInteractiveVO> range = redisTemplate.opsForList().range(redisKey, 0, 1000);
        // Without a grade, or with an empty or missing list, the stored list is returned
        // unfiltered.
        if (Objects.isNull(grade) || CollectionUtils.isEmpty(range)) {
            return ApiResult.ok(range);
        }
        List<StatisticsInteractiveVO> subVO = new ArrayList<>();
        range.forEach(info -> {
            // Filtering happens in memory on the grade of each entry's UserRead, which
            // interactiveStatisticsData always sets from a loaded record.
            if (Objects.equals(info.getUserRead().getGrade(), grade)) {
                subVO.add(info);
            }
        });
        return ApiResult.ok(subVO);
    }


    /**
     * Runs the four computations for each channel code, in the order read, example, user,
     * interaction. A rerun leaves the read and user rows unchanged, the example result becomes an
     * ignored error, and the Redis rankings are rebuilt. An exception stops the loop for the
     * remaining channels.
     */
    @Override
    public void allStatistics(String day) {
        List<Channel> channelList = channelRepository.findAll();

        channelList.forEach(channel -> {
            readStatistics(day, channel.getCode());
            exampleStatistics(day, channel.getCode());
            userStatistics(day, channel.getCode());
            interactiveStatistics(day, channel.getCode());
        });
    }

    /**
     * Thresholds are strict and cumulative: a score of 90 counts under gt80, gt70 and gt60 but not
     * gt90, and 60 or less, including a null score treated as 0, counts only under other. Keys
     * without hits are absent from the map.
     */
    private Map<String, Integer> fillScoreInfo(List<UserRead> userReadList) {
        Map<String, Integer> scoreAmountMap = new HashMap<>();
        if (CollectionUtils.isEmpty(userReadList)) {
            return scoreAmountMap;
        }
        userReadList.forEach(userRead -> {
            Integer score = userRead.getScore();
            if (Objects.isNull(score)) {
                score = 0;
            }
            if (score > 90) {
                Integer gt90Amount = scoreAmountMap.getOrDefault(GT_90_SCORE_KEY, 0);
                scoreAmountMap.put(GT_90_SCORE_KEY, gt90Amount + 1);
            }
            if (score > 80) {
                Integer gt80Amount = scoreAmountMap.getOrDefault(GT_80_SCORE_KEY, 0);
                scoreAmountMap.put(GT_80_SCORE_KEY, gt80Amount + 1);
            }
            if (score > 70) {
                Integer gt70Amount = scoreAmountMap.getOrDefault(GT_70_SCORE_KEY, 0);
                scoreAmountMap.put(GT_70_SCORE_KEY, gt70Amount + 1);
            }
            if (score > 60) {
                Integer gt60Amount = scoreAmountMap.getOrDefault(GT_60_SCORE_KEY, 0);
                scoreAmountMap.put(GT_60_SCORE_KEY, gt60Amount + 1);
            }
            if (score <= 60) {
                Integer otherAmount = scoreAmountMap.getOrDefault(OTHER_SCORE_KEY, 0);
                scoreAmountMap.put(OTHER_SCORE_KEY, otherAmount + 1);
            }
        });
        return scoreAmountMap;
    }

    /**
     * Each row must be [id, count] with a non-null count; rows that are null or have a null id are
     * skipped, and a repeated id keeps the last count.
     */
    private Map<Long, Integer> listObjArr2Map(List<Object[]> countList) {
        Map<Long, Integer> countMap = new HashMap<>();
        for (Object[] objects : countList) {
            if (Objects.nonNull(objects) && Objects.nonNull(objects[0])) {
                countMap.put(NumberUtils.createLong(objects[0].toString()), NumberUtils.createInteger(objects[1].toString()));
            }
        }
        return countMap;
    }
}
