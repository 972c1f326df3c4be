/*
 * Builds and sends a weekly activity report to users who signed in during the previous week.
 * sendWeeklyReport loads those users' form records, collects five per-user counts for a seven-day
 * window from the report repository, and fetches point balances from a remote user service. It
 * then calls sendMsg once per user, which composes the text, pushes a WeChat template message and
 * returns a system Message. All returned messages are saved together at the end. fillRandomMsg
 * turns a weighted activity score into a randomly drawn percentage line, and reportVO2Map turns
 * each query result into a uid-to-count lookup.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.WxFormInfo;
import cn.gallatec.reader.base.enums.MsgTypeEnum;
import cn.gallatec.reader.base.enums.WxFormTypeEnum;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.WxFormInfoRepository;
import cn.gallatec.reader.base.repository.impl.WeeklyReportRepositoryImpl;
import cn.gallatec.reader.base.service.WeeklyReportService;
import cn.gallatec.reader.base.service.WxInterfaceService;
import cn.gallatec.reader.base.util.CommonUtil;
import cn.gallatec.reader.base.util.WeekUtil;
import cn.gallatec.reader.base.vo.MessageItemVO;
import cn.gallatec.reader.base.vo.MessageVO;
import cn.gallatec.reader.base.vo.ReportVO;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 每周报告业务实现
 */
@Service
public class WeeklyReportServiceImpl implements WeeklyReportService {

    private static final Logger log = LoggerFactory.getLogger(WeeklyReportServiceImpl.class);

    /**
     * URL template for the points query; its single URI variable is filled with the comma-joined
     * uid list built in sendWeeklyReport.
     */
    @Value("${iaas.find.users.integral.url}")
    private String usersIntegralUrl;

    /**
     * One generator shared by every call, used for the random percentages in the report text.
     */
    private static Random random = new Random();

    @Autowired
    private WeeklyReportRepositoryImpl weeklyReportRepository;

    @Autowired
    private WxFormInfoRepository wxFormInfoRepository;

    @Autowired
    private WxInterfaceService wxInterfaceService;

    @Autowired
    private MessageRepository messageRepository;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Recipients are SIGN_IN form records whose feature equals WeekUtil.preWeek() rendered as a
     * string; each recipient yields one WeChat push and one stored Message.
     */
    @Override
    public void sendWeeklyReport() {
        //查询上周活跃用户的openid、form表单的id
        List<WxFormInfo> wxFormInfoList = wxFormInfoRepository.findByTypeAndFeature(WxFormTypeEnum.SIGN_IN, WeekUtil.preWeek() + "");
        log.info("sendWeeklyReport wxFormInfoList : {}", JSON.toJSONString(wxFormInfoList));
        // With no recipients, the statistics queries, the remote points call and the save are all
        // skipped.
        if (CollectionUtils.isEmpty(wxFormInfoList)) {
            return;
        }

        //统计区间：最近7天
        Calendar calendar = Calendar.getInstance();
        Date endDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String endDay = sdf.format(endDate);

        // The window runs from the same time seven days back to now, passed to the repository as
        // day strings; the date labels in the message text are computed separately in sendMsg.
        calendar.add(Calendar.DATE, -7);
        Date startDate = calendar.getTime();
        String startDay = sdf.format(startDate);
        //查询每个人上周所读的故事数量
        List<ReportVO> countRead = weeklyReportRepository.countRead(startDay, endDay);
        // Users missing from a result map are treated as zero through getOrDefault in the loop
        // below.
        Map<String, Integer> readMap = reportVO2Map(countRead);
        log.info("sendWeeklyReport countRead : {}", JSON.toJSONString(countRead));
        //查询每个人上周发布的作品数量
        List<ReportVO> postsList = weeklyReportRepository.countPosts(startDay, endDay);
        log.info("sendWeeklyReport postsList : {}", JSON.toJSONString(postsList));
        Map<String, Integer> postsMap = reportVO2Map(postsList);
        //查询每个人上周发布的作品被观看的次数
        List<ReportVO> sumPlayCount = weeklyReportRepository.sumPlayCount(startDay, endDay);
        log.info("sendWeeklyReport sumPlayCount : {}", JSON.toJSONString(sumPlayCount));
        Map<String, Integer> playMap = reportVO2Map(sumPlayCount);
        //查询每个人上周发布的作品被点赞的次数
        List<ReportVO> sumLikeCount = weeklyReportRepository.sumLikeCount(startDay, endDay);
        log.info("sendWeeklyReport sumLikeCount : {}", JSON.toJSONString(sumLikeCount));
        Map<String, Integer> likeMap = reportVO2Map(sumLikeCount);
        //查询每个人上周成团的次数
        List<ReportVO> groupOrderList = weeklyReportRepository.countGroupOrder(startDay, endDay);
        log.info("sendWeeklyReport groupOrderList : {}", JSON.toJSONString(groupOrderList));
        Map<String, Integer> groupOrderMap = reportVO2Map(groupOrderList);
        //调用用户子系统接口，查询每个人的积分数据
        StringBuilder uidListStr = new StringBuilder();
        // This produces a trailing comma, for example "u1,u2,", which is sent to the points
        // service as-is.
        wxFormInfoList.forEach(wxFormInfo -> {
            uidListStr.append(wxFormInfo.getUid()).append(",");
        });
        // If the points call reports failure, this map is empty and every user's balance falls
        // back to 0.
        Map<String, Integer> integralMap = findIntegralMap(uidListStr.toString());
        // 随机产生一个 取值范围在 90 -- 100之间
        String percentum = CommonUtil.formatDouble(random.nextDouble() * 10 + 90);
        //遍历当周活跃用户，封装统计信息，以及发送微信消息
        List<Message> sysMsgList = new ArrayList<>();
        // Messages are sent one by one inside this loop, so an exception here stops the rest and
        // skips the batch save, leaving earlier pushes without stored Messages.
        wxFormInfoList.forEach(wxFormInfo -> {
            String uid = wxFormInfo.getUid();
            Message message = sendMsg(wxFormInfo,
                    readMap.getOrDefault(uid, 0),
                    postsMap.getOrDefault(uid, 0),
                    playMap.getOrDefault(uid, 0),
                    likeMap.getOrDefault(uid, 0),
                    groupOrderMap.getOrDefault(uid, 0),
                    integralMap.getOrDefault(uid, 0),
                    percentum);
            sysMsgList.add(message);
        });
        //统一保存系统消息到DB中
        messageRepository.save(sysMsgList);
    }

    /**
     * Entries come from the response data list. Each entry's "uid" becomes the key and its
     * "balance" is parsed with NumberUtils.createInteger, so a non-numeric balance throws.
     */
    private Map<String, Integer> findIntegralMap(String ids) {
        Map<String, Integer> integralMap = new HashMap<>();
        ResponseEntity<ApiResult> responseEntityFind = restTemplate.getForEntity(usersIntegralUrl, ApiResult.class, ids);
        ApiResult checkIaasResultFind = IaasRequestUtils.checkIaasResult(responseEntityFind);
        List<Map<String, Object>> integralList = null;
        // Data is read only when the checked result is successful; otherwise the list stays null
        // and the empty map is returned.
        if (checkIaasResultFind.getSuccess()) {
            integralList = (List) checkIaasResultFind.getData();
            log.info("sendWeeklyReport integerData : {}", JSON.toJSONString(checkIaasResultFind.getData()));
        }
        if (!CollectionUtils.isEmpty(integralList)) {
            integralList.forEach(info -> {
                integralMap.put(info.get("uid").toString(), NumberUtils.createInteger(info.get("balance").toString()));
            });
        }
        return integralMap;
    }

    /**
     * 封装统计信息，以及发送微信消息
     *
     * @param wxFormInfo
     * @param read
     * @param posts
     * @param play
     * @param like
     * @param groupOrder
     * @param integral
     * @param percentum  震惊的数据(超过的用户百分比)
     * @return
     */
    private Message sendMsg(WxFormInfo wxFormInfo,
                            int read,
                            int posts,
                            int play,
                            int like,
                            int groupOrder,
                            int integral,
                            String percentum) {
        // The label range is yesterday and the six days before it. Run on a Monday, it spans the
        // previous Monday through Sunday, formatted like "MM月dd日".
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date endDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String endDay = sdf.format(endDate);

        // Seven days in total: minus one for the end day, then minus six more for the start day.
        calendar.add(Calendar.DATE, -6);
        Date startDate = calendar.getTime();
        String startDay = sdf.format(startDate);

        StringBuilder content = new StringBuilder();
        String tips = fillRandomMsg(read,
                posts,
                play,
                like,
                groupOrder);
        // The counts are appended in parameter order read, posts, play, like, groupOrder, followed
        // by the balance and the line from fillRandomMsg.
        content.append("在").append(startDay).append("-").append(endDay).append("期间、")
                .append("你发布了").append(read).append("个作品、")
                .append("有").append(posts).append("个作品被点评、")
                .append("作品被观看").append(play).append("次、")
                .append("获得").append(like).append("次点赞、")
                .append("成功").append(groupOrder).append("个团；")
                .append("你的小红花总数为").append(integral).append("朵；")
                .append(tips);

        System.out.println(content.toString());
        MessageVO wxMessageVO = new MessageVO();
        wxMessageVO.setFormId(wxFormInfo.getFormId());
        wxMessageVO.setTemplateId("YOUR_TEMPLATE_ID");
        wxMessageVO.setPage("pages/index/index");
        wxMessageVO.setTouser(wxFormInfo.getOpenId());
        // LinkedHashMap keeps keyword1 (the title) ahead of keyword2 (the body) when the data is
        // serialized.
        Map<String, MessageItemVO> dataMap = new LinkedHashMap<>();
        StringBuilder title = new StringBuilder();
        title.append(startDay).append("-").append(endDay).append("学习报告");
        dataMap.put("keyword1", new MessageItemVO(title.toString()));
        dataMap.put("keyword2", new MessageItemVO(content.toString()));
        wxMessageVO.setData(dataMap);
        // The push happens here, before the Message is built; the Message is only returned, and
        // the caller saves it later.
        wxInterfaceService.sendMsg(wxMessageVO);

        Message sysMsg = new Message();
        sysMsg.setTitle(title.toString());
        sysMsg.setContent(content.toString());
        sysMsg.setUid(wxFormInfo.getUid());
        sysMsg.setType(MsgTypeEnum.WEEKLY_REPORT);
        return sysMsg;
    }

    /**
     * Score weights are read 10, posts 5, play 5, like 5 and groupOrder 50. For example, 20, 4,
     * 10, 6 and 1 give 200+20+50+30+50 = 350, which falls in the middle band.
     */
    private String fillRandomMsg(int read, int posts, int play, int like, int groupOrder) {
        // 故事10分、作品5分、作品被观看5分、点赞5分，成团50分
        int score = read * 10 + posts * 5 + play * 5 + like * 5 + groupOrder * 50;
        StringBuilder content = new StringBuilder();
        // Only scores above 461 get the "you beat X%" wording, with X between 85 and 97. Scores of
        // 202 to 461 draw X between 40 and 52, and anything lower draws X between 70 and 96; both
        // of those bands use the "X% beat you" wording.
        if (score > 461) {
            //取值范围在 85 -- 97之间
            String exceed = CommonUtil.formatDouble(random.nextDouble() * 12 + 85);
            content.append("你超过了").append(exceed).append("%的同学！后边的同学穷追不舍，继续加油扩大战果吧！");
        } else if (score > 201) {
            //取值范围在 40 -- 52之间
            String exceed = CommonUtil.formatDouble(random.nextDouble() * 12 + 40);
            content.append(exceed)
                    .append("%的同学超过了你！不怕同桌是学霸，就怕学霸放寒假，加油赶上去！");
        } else {
            //取值范围在 70 -- 96之间
            String exceed = CommonUtil.formatDouble(random.nextDouble() * 26 + 70);
            content.append(exceed)
                    .append("%的同学超过了你！你要迎头赶上喽！");
        }
        return content.toString();
    }

    /**
     * Expects a non-null list; if a uid appears twice, the later row's count overwrites the
     * earlier one.
     */
    private Map<String, Integer> reportVO2Map(List<ReportVO> reportVOList) {
        Map<String, Integer> userCountMap = new HashMap<>();
        reportVOList.forEach(reportVO -> {
            userCountMap.put(reportVO.getUid(), reportVO.getCount());
        });
        return userCountMap;
    }
}
