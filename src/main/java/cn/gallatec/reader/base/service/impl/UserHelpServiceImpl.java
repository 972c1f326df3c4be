/*
 * Records invite help and turns every three pending helps into a grant for the inviter. help
 * stores one UNDERWAY record per user and inviter pair, then isGiveVip counts the inviter's
 * UNDERWAY records. At three or more it grants through AuthRepo.saveAuth, marks three of them
 * FINISHED, notifies the inviter through WxInterfaceService and writes them back. helpList pages
 * the helps an inviter received, newest first, each paired with the helper's User.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserHelp;
import cn.gallatec.reader.base.enums.HelpStatusEnum;
import cn.gallatec.reader.base.repo.AuthRepo;
import cn.gallatec.reader.base.repository.UserHelpRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.UserHelpService;
import cn.gallatec.reader.base.service.WxInterfaceService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.MessageItemVO;
import cn.gallatec.reader.base.vo.MessageVO;
import cn.gallatec.reader.base.vo.UserHelpVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserHelpServiceImpl implements UserHelpService {
    @Autowired
    private UserHelpRepository userHelpRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private AuthRepo authRepo;

    @Autowired
    private WxInterfaceService wxInterfaceService;

    @Override
    public ApiResult<UserHelp> help(String uid) {
        User user = userRepository.find(uid);
        if (Objects.isNull(user)) {
            return ApiResult.error(ApiCode.NO_UID);
        }
        // The inviter is the recUid stored on the helping user, and a second help for the same
        // pair is refused with RECORD_EXIST.
        String recUid = user.getRecUid();
        UserHelp userHelp = userHelpRepository.findByUidAndHelpUid(uid, recUid);
        if (Objects.nonNull(userHelp)) {
            return ApiResult.error(ApiCode.RECORD_EXIST);
        }
        userHelp = new UserHelp();
        userHelp.setUid(uid);
        userHelp.setHelpUid(recUid);
        userHelp.setStatus(HelpStatusEnum.UNDERWAY);
        userHelp = userHelpRepository.save(userHelp);
        // The grant check runs after the new record is saved, so that record counts toward the
        // threshold of three.
        isGiveVip(user, recUid);
        return ApiResult.ok(userHelp);
    }

    /**
     * Sends the inviter a template message that opens pages/index/index. It carries the helper's
     * WeChat name, fixed texts about three invites earning a month of membership, and today's date
     * from TimeUtil.formatDay.
     */
    private void sendHelpMsg(User user, String recUid) {
        User helpUser = userRepository.find(recUid);
        MessageVO wxMessageVO = new MessageVO();
        wxMessageVO.setTemplateId("-2ZZpWFoyKvAtX1HwEIQLQ92LnN8cryamB94LqLGo98");
        wxMessageVO.setPage("pages/index/index");
        wxMessageVO.setTouser(helpUser.getOpenId());
        Map<String, MessageItemVO> dataMap = new LinkedHashMap<>();
        dataMap.put("thing8", new MessageItemVO(user.getWechatName() + "..."));
        dataMap.put("thing2", new MessageItemVO("您已成功邀请3位好友，获得1个月会员权益"));
        dataMap.put("time5", new MessageItemVO(TimeUtil.formatDay(new Date())));
        dataMap.put("thing9", new MessageItemVO("继续邀请好友，获取更多会员吧"));
        wxMessageVO.setData(dataMap);
        wxInterfaceService.sendMsg(wxMessageVO);
    }

    @Override
    public ApiResult<OnePage<UserHelpVO>> helpList(String uid, Integer pageNo, Integer pageSize) {
        UserHelp userHelp = new UserHelp();
        userHelp.setHelpUid(uid);
        // The count uses the same example record as the query, so only helps whose helpUid is this
        // uid are counted.
        long count = userHelpRepository.count(userHelp);
        OnePage<UserHelpVO> onePage = new OnePage<>(count, pageNo, pageSize);
        // With no helps, the page is returned without fetching or setting a list.
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        // The offset and size come from onePage, which is built from count, pageNo and pageSize;
        // rows come newest first by gmtCreated.
        List<UserHelp> helpList = userHelpRepository.find(
                userHelp
                , onePage.getStart(),
                onePage.getPageSize()
                , Sort.by(Sort.Direction.DESC, "gmtCreated")
        );
        List<String> uidList = new ArrayList<>();
        helpList.forEach(info -> uidList.add(info.getUid()));
        List<User> userList = userRepository.findByIds(uidList);
        // toMap fails on duplicate uids, and a helper missing from userList leaves that entry's
        // user null.
        Map<String, User> userMap = userList.stream().collect(Collectors.toMap(User::getUid, user -> user));
        List<UserHelpVO> userHelpVOS = new ArrayList<>();
        helpList.forEach(info -> {
            UserHelpVO userHelpVO = new UserHelpVO();
            userHelpVO.setUserHelp(info);
            userHelpVO.setUser(userMap.get(info.getUid()));
            userHelpVOS.add(userHelpVO);
        });
        onePage.setList(userHelpVOS);
        return ApiResult.ok(onePage);
    }


    /**
     * 开通VIP
     *
     * @param user
     * @param recUid
     */
    private void isGiveVip(User user, String recUid) {
        List<UserHelp> helpList = userHelpRepository.findByHelpUidAndStatus(recUid, HelpStatusEnum.UNDERWAY);
        // Fewer than three pending helps means no grant yet; the isEmpty check also covers a null
        // list.
        if (CollectionUtils.isEmpty(helpList) || helpList.size() < 3) {
            return;
        }
        // With four UNDERWAY helps, the first three in repository order are finished and one stays
        // UNDERWAY toward the next grant.
        List<UserHelp> finishedHelps = helpList.subList(0, 3);
        // The grant is tried a second time if the first result reports failure; when that fails
        // too, the helps stay UNDERWAY for the next run.
        ApiResult result = authRepo.saveAuth(recUid);
        if (!result.getSuccess()) {
            result = authRepo.saveAuth(recUid);
        }
        if (!result.getSuccess()) {
            return;
        }
        // subList is a view of the loaded entities, so these status changes are what update writes
        // back after the message is sent.
        finishedHelps.forEach(helpInfo -> helpInfo.setStatus(HelpStatusEnum.FINISHED));
        sendHelpMsg(user, recUid);
        userHelpRepository.update(finishedHelps);
    }

}
