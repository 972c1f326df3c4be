/*
 * Resolves app users against an external user centre and keeps the local User records, device
 * bindings and follow records in step with it. Each login path (WeChat openId, external openId,
 * device code used as a user key, mobile number, userId, and a phone number fetched from the
 * AliGenie API) first looks for an existing normal local user. Failing that, it asks the user
 * centre to log in or register, and saves a new User carrying the returned uid and eid. The
 * device-based, mobile and userId paths then call saveDevice, which keeps at most one device row
 * per device code and per uid, and several paths call saveFans so that a new user follows
 * defaultUid. Profile readers replace a blank or 微信用户 name with eid minus its first four
 * characters.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserDevice;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.FavoritesRepository;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.UserDeviceRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.OrderService;
import cn.gallatec.reader.base.service.TaskService;
import cn.gallatec.reader.base.service.UserService;
import cn.gallatec.reader.base.util.BaseConstant;
import cn.gallatec.reader.base.util.RedisHelper;
import cn.gallatec.reader.base.vo.MobileReq;
import cn.gallatec.reader.base.vo.RegisterReq;
import cn.gallatec.reader.base.vo.UserInfoVO;
import cn.gallatec.reader.base.vo.WechartBindReq;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.common.utils.IaasRequestUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.aligenieiap_1_0.models.GetPhoneNumberHeaders;
import com.aliyun.aligenieiap_1_0.models.GetPhoneNumberRequest;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class UserServiceImpl implements UserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * Target of the user-centre login POST in userLoginOrRegist and register. A non-success answer
     * there makes both methods post the same request entity to iaasRegUrl instead.
     */
    @Value("${gallatec.oss.resource.login}")
    String iaasLoginUrl;
    @Value("${gallatec.oss.resource.register}")
    String iaasRegUrl;
    /**
     * Uid that every user passed to saveFans is made a fan of, so new accounts start out following
     * this one account.
     */
    @Value("${default.example.user.uid}")
    String defaultUid;

    /**
     * GET URL for the point balance; findIaasIntegral passes the uid as the single URI variable,
     * so it fills the URL's first placeholder.
     */
    @Value("${iaas.find.user.integral.url}")
    private String findIntegralUrl;

    /**
     * Protocol and endpoint for the AliGenie client built in getMobile; they default to https and
     * openapi.aligenie.com when the properties are absent.
     */
    @Value("${aligenie.protocol:https}")
    private String aligenieProtocol;
    @Value("${aligenie.endpoint:openapi.aligenie.com}")
    private String aligenieEndpoint;

    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private UserReadRepository userReadRepository;
    @Autowired
    private FansRepository fansRepository;
    @Autowired
    private TaskService taskService;
    @Autowired
    private UserDeviceRepository userDeviceRepository;
    /**
     * User-centre client used for mobile, user-key and WeChat register and login calls, for
     * binding a mobile number and for account cancellation.
     */
    @Autowired
    private UserRepo userRepo;
    @Autowired
    private MessageRepository messageRepository;
    @Autowired
    private FavoritesRepository favoritesRepository;
    /**
     * Supplies the per-device lock that getMobile takes so that two concurrent lookups for one
     * device cannot both create a user.
     */
    @Autowired
    RedisHelper redisHelper;

    @Autowired
    private OrderService orderService;
    @Autowired
    private ActivityRepository activityRepository;


    @Override
    public ApiResult<User> bindPhone(String uid, String phone) {
        // Both values are required; a blank uid or phone stops here before any query runs.
        if (StringUtils.isBlank(uid) || StringUtils.isBlank(phone)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        User member = this.userRepository.find(uid);
        if (Objects.isNull(member)) {
            return ApiResult.error(ApiCode.NO_UID);
        }
        // A user that already has any mobile number is refused, even when it is the same number as
        // the one requested.
        if (StringUtils.isNotBlank(member.getMobile())) {
            return ApiResult.error(ApiCode.MOBILE_EXIST);
        }
        // Only users in NORMAL status count as holders of the number, so a number held by a
        // deleted account can be bound again.
        User mobileMember = this.userRepository.findByMobileAndStatusEnum(phone, BaseStatusEnum.NORMAL);
        if (Objects.nonNull(mobileMember)) {
            return ApiResult.error(ApiCode.MOBILE_EXIST);
        }
        member.setMobile(phone);
        // The local record is updated first, and the user-centre call then uses the updated
        // record's channel, openId and unionId together with the new phone.
        member = userRepository.update(member);
        userRepo.bindMobile(member.getChannel(), member.getOpenId(), member.getUnionId(), phone);
        return ApiResult.ok(member);
    }

    @Override
    public ApiResult<User> userLoginOrRegist(Map<String, String> userWXInfoMap, Map<String, String> headMap) {

        String unionId = userWXInfoMap.get("unionId");
        String openid = userWXInfoMap.get("openId");
        ApiResult apiResult = null;
        // An existing normal user with this openId skips the user centre entirely; only profile
        // fields are refreshed in the else branch.
        User user = userRepository.findByOpenIdAndStatusEnum(openid,BaseStatusEnum.NORMAL);
        if (user == null) {
            //调用用户中心登陆  或者注册
            user = new User();
            // Adds a fresh random requestId to the caller's own header map, so the caller sees
            // this key after the call.
            headMap.put("requestId", UUID.randomUUID().toString());

            HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);
            Map<String, String> param = new HashMap<>();
            // Login and register both receive this body: the openId as entry, entryType 2 and the
            // unionId.
            param.put("entry", openid);
            param.put("entryType", "2");
            param.put("wechatUnionId", unionId);
            log.info("UserOpenid=" + userWXInfoMap.get("openId"));

            // The same entity is reused for the register POST below, so both calls carry identical
            // headers and body.
            HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);
            log.info("param:{}", JSON.toJSONString(param));
            log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));
            ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(iaasLoginUrl, httpEntity, ApiResult.class);

            apiResult = IaasRequestUtils.checkIaasResult(requestResult);
            // A successful login returns a list of user maps, and only the first element's eid and
            // uid are taken.
            if (apiResult.getCode() == ApiResult.SUCCESS_CODE) {
                List<Map<String, String>> resultList = (List<Map<String, String>>) apiResult.getData();

                Map<String, String> userMap = resultList.get(0);
                user.setEid(userMap.get("eid"));
                user.setUid(userMap.get("uid"));
            } else {
                // Registration is attempted only when login did not return the success code; its
                // data is a single map, not a list.
                ApiResult register = restTemplate.postForObject(iaasRegUrl, httpEntity, ApiResult.class);
                log.info("register : {}", JSON.toJSON(register).toString());
                if (ApiResult.SUCCESS_CODE != register.getCode()) {
                    log.info("注册失败");
                    if (register.getData() != null) {
                        log.info("massge:" + register.getData());
                    }
                    // A failed registration ends the call without saving any local user.
                    return ApiResult.error(ApiCode.OPERATION_FAIL);
                }

                Map<String, String> registMap = (Map<String, String>) register.getData();

                user.setUid(registMap.get("uid"));
                user.setEid(registMap.get("eid"));
            }
            user.setAvatar(userWXInfoMap.get("avatar"));
            user.setOpenId(userWXInfoMap.get("openId"));
            user.setUnionId(unionId);
            // The gender value must be a numeric string; a missing or non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            user.setGender(Integer.valueOf(userWXInfoMap.get("gender")));
            String wechatName = userWXInfoMap.get("wechatName");
            user.setWechatName( wechatName);
            // The nickname is the WeChat name plus the suffix 的宝贝, so a name of Amy yields Amy的宝贝;
            // a null name yields null的宝贝 through string concatenation.
            user.setNickName(wechatName+"的宝贝");
            // The channel comes from the dist header, so it follows whatever client sent the
            // request.
            user.setChannel(headMap.get("dist"));
            user = userRepository.save(user);
            log.info("user info : {}", JSON.toJSONString(user));
        } else {
            // For an existing user the openId is kept, while avatar, unionId, gender, names and
            // channel are overwritten from the request on every login.
            user.setAvatar(userWXInfoMap.get("avatar"));
            user.setUnionId(unionId);
            user.setGender(Integer.valueOf(userWXInfoMap.get("gender")));
            String wechatName = userWXInfoMap.get("wechatName");
            user.setWechatName( wechatName);
            user.setNickName(wechatName+"的宝贝");
            user.setChannel(headMap.get("dist"));

            user = userRepository.save(user);
            log.info("user info : {}", JSON.toJSONString(user));
        }
        return ApiResult.ok(user);
    }

    /**
     * Makes uid a pinned fan of defaultUid. A normal follow record that already exists is left
     * alone, so repeated calls create no duplicates.
     */
    private void saveFans(String uid) {
        Fans fans = this.fansRepository.findByUidAndFanIdAndStatus(this.defaultUid, uid, BaseStatusEnum.NORMAL);
        if (fans == null) {
            fans = new Fans();
            fans.setFanId(uid);
            fans.setUid(this.defaultUid);
            fans.setIsTop(TopStatusEnum.TOP);
            this.fansRepository.save(fans);
        }
    }

    @Override
    public ApiResult updateUser(User user) {
        // Status is forced to NORMAL before the update, so updating a user marked DEL makes it
        // normal again.
        user.setStatusEnum(BaseStatusEnum.NORMAL);
        user = this.userRepository.update(user);
        return ApiResult.ok(user);
    }

    @Override
    public ApiResult getUser(String uid) {
        User user = this.userRepository.find(uid);
        if (user != null) {
            // A blank name or the placeholder 微信用户 is replaced by eid without its first four
            // characters; an eid of ABCD1234 gives 1234. This needs a non-null eid of at least
            // four characters, and the change is made only on the returned object, with no save
            // here.
            if ("微信用户".equals(user.getWechatName()) || StringUtils.isBlank(user.getWechatName())) {
                user.setWechatName(user.getEid().substring(4));
            }
            if ("微信用户".equals(user.getNickName()) || StringUtils.isBlank(user.getNickName())) {
                user.setNickName(user.getEid().substring(4));
            }
        }
        return ApiResult.ok(user);
    }

    @Override
    public ApiResult<OnePage<User>> list(User user, Integer pageNo, Integer pageSize) {
        // The count runs first; when it is zero an empty page is returned and the list query is
        // skipped.
        long count = this.userRepository.count(user);
        OnePage<User> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        // The offset comes from OnePage, which derives it from the count, pageNo and pageSize
        // given to its constructor.
        List<User> userList = userRepository.find(user, onePage.getStart(), onePage.getPageSize());
        onePage.setList(userList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<OnePage<User>> listForCms(User user, Integer pageNo, Integer pageSize) {
        // Only the WeChat name of the filter object is used for the CMS search; its other fields
        // are ignored by both the count and the list query.
        long count = this.userRepository.listForSeacherCount(user.getWechatName());
        OnePage<User> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        List<User> userList = userRepository.listForSeacher(user.getWechatName(),onePage.getStart(),onePage.getPageSize());
        onePage.setList(userList);
        return ApiResult.ok(onePage);
    }


    @Override
    public ApiResult<UserInfoVO> getUserInfo(String currentUid, String uid) {
        // Builds the profile view of uid as seen by currentUid; only a missing uid is an error,
        // while a null currentUid just yields no follow record.
        User user = userRepository.find(uid);
        if (Objects.isNull(user)) {
            return ApiResult.error(ApiCode.NO_UID);
        }
        // Same placeholder-name substitution as getUser, applied before the user is placed into
        // the view object.
        if ("微信用户".equals(user.getWechatName()) || StringUtils.isBlank(user.getWechatName())) {
            user.setWechatName(user.getEid().substring(4));
        }
        if ("微信用户".equals(user.getNickName()) || StringUtils.isBlank(user.getNickName())) {
            user.setNickName(user.getEid().substring(4));
        }
        // Counts normal follow records whose uid is this user, which is the follower total shown
        // on the profile.
        Long fansAmount = this.fansRepository.countByUidAndStatus(uid, BaseStatusEnum.NORMAL);
        Long likeAmount = this.userReadRepository.sumLikeAmountByUid(uid);
        Long playAmount = this.userReadRepository.sumPlayAmountByUid(uid);
        // A normal record with uid as the followed user and currentUid as the fan means the viewer
        // follows this profile; it drives setLike below.
        Fans fans = this.fansRepository.findByUidAndFanIdAndStatus(uid, currentUid, BaseStatusEnum.NORMAL);
        // The read count query takes the ordinal of NORMAL, so it depends on the declaration order
        // of BaseStatusEnum.
        Long readAmount = userReadRepository.readAmountByUid(uid, BaseStatusEnum.NORMAL.ordinal());
        // 调用积分
        Integer integralAmount = findIaasIntegral(uid);
        // 未读消息
        Long unreadAmount = this.messageRepository.countByUidAndStatus(uid, BaseStatusEnum.NORMAL);
        // 待完成任务数
        Long unfinishedCount = taskService.userUnfinishedCount(uid).getData();
        UserInfoVO userInfoVO = new UserInfoVO();
        userInfoVO.setUser(user);
        userInfoVO.setFansAmount(fansAmount);
        userInfoVO.setLikeAmount(likeAmount);
        userInfoVO.setPlayAmount(playAmount);
        userInfoVO.setUnfinishedAmount(unfinishedCount);
        userInfoVO.setIntegralAmount(integralAmount);
        userInfoVO.setLike(Objects.nonNull(fans));
        userInfoVO.setReadAmount(readAmount);
        userInfoVO.setUnreadAmount(unreadAmount);
        return ApiResult.ok(userInfoVO);
    }

    /**
     * Starts from 0 and replaces it only when the remote result reports success and its data is a
     * non-empty map; the balance is then read straight from that map.
     */
    private Integer findIaasIntegral(String uid) {
        Integer integralAmount = 0;
        ResponseEntity<ApiResult> responseEntity = this.restTemplate.getForEntity(findIntegralUrl, ApiResult.class, uid);
        ApiResult iaasResult = IaasRequestUtils.checkIaasResult(responseEntity);
        log.info("task find integral result : {}", JSON.toJSONString(iaasResult));
        if (iaasResult.getSuccess() && !CollectionUtils.isEmpty((Map<String, Object>) iaasResult.getData())) {
            Map<String, Object> data = (Map<String, Object>) iaasResult.getData();
            // If the map has no balance key, the method returns null rather than 0.
            integralAmount = (Integer) data.get("balance");
        }
        return integralAmount;
    }


    @Override
    @Deprecated
    public ApiResult register(Map<String, String> headMap, User user) {
        if (Objects.isNull(user)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        String openId = user.getOpenId();
        // For a user that already exists, the only change made is the grade, and only when the
        // request carries one; otherwise the stored user is returned unchanged.
        User dbUser = this.userRepository.findByOpenIdAndStatusEnum(user.getOpenId(), BaseStatusEnum.NORMAL);
        if (Objects.isNull(dbUser)) {
            ApiResult apiResult = null;
            //调用用户中心登陆  或者注册
            headMap.put("requestId", UUID.randomUUID().toString());

            HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);
            Map<String, String> param = new HashMap<>();
            param.put("entry", openId);
            param.put("entryType", "2");

            log.info("UserOpenid=" + openId);
            HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);
            log.info("param:{}", JSON.toJSONString(param));
            log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));

            ResponseEntity<ApiResult> requestResult = this.restTemplate.postForEntity(this.iaasLoginUrl, httpEntity, ApiResult.class);
            apiResult = IaasRequestUtils.checkIaasResult(requestResult);
            // A non-success login result leads to registration; here the success branch is the
            // else clause, the reverse of userLoginOrRegist.
            if (apiResult.getCode() != ApiResult.SUCCESS_CODE) {
                ApiResult register = this.restTemplate.postForObject(this.iaasRegUrl, httpEntity, ApiResult.class);
                log.info("register : {}", JSON.toJSON(register).toString());
                if (ApiResult.SUCCESS_CODE != register.getCode()) {
                    log.info("注册失败");
                    if (register.getData() != null) {
                        log.info("massge:" + register.getData());
                    }
                    return ApiResult.error(ApiCode.OPERATION_FAIL);
                }
                Map<String, String> map = (Map<String, String>) register.getData();

                user.setUid(map.get("uid"));
                user.setEid(map.get("eid"));
            } else {
                List<Map<String, String>> resultList = (List<Map<String, String>>) apiResult.getData();
                Map<String, String> map = resultList.get(0);
                user.setEid(map.get("eid"));
                user.setUid(map.get("uid"));
            }
            // The caller's object is saved with the user-centre uid and eid, keeping whatever
            // openId and other fields the caller set.
            dbUser = this.userRepository.save(user);
        } else if (Objects.nonNull(user.getGrade())) {
            dbUser.setGrade(user.getGrade());
            dbUser = this.userRepository.update(dbUser);
        }
        return ApiResult.ok(dbUser);
    }


    @Override
    public ApiResult registerV2(RegisterReq memberReq) {
        User member;
        log.info("register param :{}" + JSON.toJSONString(memberReq));
        UserDevice memberDevice = this.userDeviceRepository.findByDeviceCode(memberReq.getDeviceCode());
        // 登陆场景
        if (Objects.isNull(memberDevice)) {
            if (StringUtils.isBlank(memberReq.getOpenId())) {
                log.info("register userKeyloginOrRegister :{}" + JSON.toJSONString(memberReq));
                // With no device binding and no openId, the device code itself serves as the user
                // key.
                member = this.userKeyloginOrRegister(memberReq.getDeviceCode());
            } else {
                member = this.userRepository.findByOpenIdAndStatusEnum(memberReq.getOpenId(), BaseStatusEnum.NORMAL);
            }
        } else {
            member = this.userRepository.find(memberDevice.getUid());
            // When the device's user has no openId but the request carries one, the owner of that
            // openId replaces it; if no one owns it, member becomes null and WeChat registration
            // follows.
            if (StringUtils.isBlank(member.getOpenId()) && StringUtils.isNotBlank(memberReq.getOpenId())) {
                member = this.userRepository.findByOpenIdAndStatusEnum(memberReq.getOpenId(), BaseStatusEnum.NORMAL);
            }
        }
        if (Objects.isNull(member)) {
            // Reached whenever the lookups above found nothing, including a failed user-key
            // registration.
            member = this.loginOrRegisterMember(memberReq);
        }
        log.info("register member :{}" + JSON.toJSONString(member));
        if (Objects.isNull(member)) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        this.saveFans(member.getUid());
        // Binds the device to the resolved uid, which also removes any earlier binding of this
        // device or of this uid.
        this.saveDevice(member.getUid(), memberReq.getDeviceCode());
        // The placeholder names are replaced after saveFans and saveDevice, so only the returned
        // object carries the substituted names.
        if ("微信用户".equals(member.getWechatName()) || StringUtils.isBlank(member.getWechatName())) {
            member.setWechatName(member.getEid().substring(4));
        }
        if ("微信用户".equals(member.getNickName()) || StringUtils.isBlank(member.getNickName())) {
            member.setNickName(member.getEid().substring(4));
        }
        return ApiResult.ok(member);
    }

    @Override
    public ApiResult isLogin(String deviceCode) {
        // A device counts as logged in only when it has a binding and the bound uid belongs to a
        // normal user; a binding to a deleted user reports NOT_RESOURSE.
        UserDevice userDevice = userDeviceRepository.findByDeviceCode(deviceCode);
        if (Objects.isNull(userDevice)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        User user = this.userRepository.findByUidAndStatusEnum(userDevice.getUid(), BaseStatusEnum.NORMAL);
        if (Objects.isNull(user)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        return ApiResult.ok(user);
    }

    @Override
    public ApiResult logOut(String uid) {
        // Logging out only removes the device binding for uid; the user record is untouched, and a
        // uid with no binding still returns success.
        UserDevice userDevice = userDeviceRepository.findByUid(uid);
        if (Objects.nonNull(userDevice)) {
            userDeviceRepository.delete(userDevice);
        }
        return ApiResult.ok();
    }

    @Override
    public ApiResult extRegister(RegisterReq memberReq) {

        User member;
        UserDevice memberDevice = this.userDeviceRepository.findByDeviceCode(memberReq.getDeviceCode());
        // 登陆场景
        if (Objects.isNull(memberDevice)) {
            if (StringUtils.isBlank(memberReq.getExtOpenId())) {
                member = this.userKeyloginOrRegister(memberReq.getDeviceCode());
            } else {
                member = this.userRepository.findByExtOpenIdAndStatusEnum(memberReq.getExtOpenId(), BaseStatusEnum.NORMAL);
            }
        } else {
            member = this.userRepository.find(memberDevice.getUid());
            if (StringUtils.isBlank(member.getExtOpenId()) && StringUtils.isNotBlank(memberReq.getExtOpenId())) {
                member = this.userRepository.findByExtOpenIdAndStatusEnum(memberReq.getExtOpenId(), BaseStatusEnum.NORMAL);
            }
        }
        if (Objects.isNull(member)) {
            member = this.extOpenIdLoginOrRegister(memberReq);
        }
        if (Objects.isNull(member)) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        this.saveDevice(member.getUid(), memberReq.getDeviceCode());
        return ApiResult.ok(member);
    }

    @Override
    @Transactional
    public ApiResult wechartBind(WechartBindReq wechartBindReq) {
        User user = userRepository.find(wechartBindReq.getUid());
        if (Objects.isNull(user)) return ApiResult.error(ApiCode.NO_UID);
        User member = userRepository.findByOpenIdAndStatusEnum(wechartBindReq.getOpenId(), BaseStatusEnum.NORMAL);
        if (!Objects.isNull(member)) {
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        user.setOpenId(wechartBindReq.getOpenId());
        userRepository.update(user);
        return ApiResult.ok();
    }

    @Override
    public ApiResult mobileNoLoginOrRegister(RegisterReq memberLoginReq) {
        if (Objects.isNull(memberLoginReq) || StringUtils.isBlank(memberLoginReq.getMobileNo())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        String mobileNo = memberLoginReq.getMobileNo();
        // Accepts exactly 11 digits with a leading 1: 13800000000 passes, while 23800000000 or the
        // 10-digit 1380000000 get MOBILE_ERROR.
        boolean matches = mobileNo.matches("^(1)\\d{10}$");
        if (!matches) {
            return ApiResult.error(ApiCode.MOBILE_ERROR);
        }
        User dbMember = userRepository.findByMobileAndStatusEnum(memberLoginReq.getMobileNo(), BaseStatusEnum.NORMAL);
        // An existing normal user with this mobile is returned at once, after rebinding the device
        // to it.
        if (Objects.nonNull(dbMember)) {
            this.saveDevice(dbMember.getUid(), memberLoginReq.getDeviceCode());
            return ApiResult.ok(dbMember);
        }
        // Registration is tried first. Result code 430 switches to login by mobile, and any other
        // failure ends with OPERATION_FAIL.
        ApiResult apiResult = this.userRepo.registerByMobile(memberLoginReq.getMobileNo(), memberLoginReq.getChannel());
        Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
        if (!apiResult.getSuccess() && Objects.equals(apiResult.getCode(), 430)) {
            ApiResult loginResult = this.userRepo.loginByMobile(memberLoginReq.getMobileNo());
            if (!loginResult.getSuccess()) {
                return ApiResult.error(ApiCode.OPERATION_FAIL);
            }
            userInfo = (Map<String, String>) loginResult.getData();
        } else if (!apiResult.getSuccess()) {
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        // Checks again for a local user with this mobile after the user-centre call; if one exists
        // it is returned and no second local record is made.
        User mobileMember = userRepository.findByMobileAndStatusEnum(memberLoginReq.getMobileNo(), BaseStatusEnum.NORMAL);
        if (Objects.nonNull(mobileMember)) {
            this.saveDevice(mobileMember.getUid(), memberLoginReq.getDeviceCode());
            return ApiResult.ok(mobileMember);
        }
        dbMember = new User();
        dbMember.setUid(userInfo.get("uid"));
        dbMember.setEid(userInfo.get("eid"));
        dbMember.setMobile(memberLoginReq.getMobileNo());
        dbMember.setAvatar(memberLoginReq.getAvatar());
        dbMember.setNickName(memberLoginReq.getNickName());
        dbMember.setGender(memberLoginReq.getGender());
        dbMember.setGrade(memberLoginReq.getGrade());
        // The channel defaults to 2016 when the request has none, and is stored on the new user
        // and used to look up the activity.
        String channel = "2016";
        if (StringUtils.isNotBlank(memberLoginReq.getChannel())) {
            channel = memberLoginReq.getChannel();
        }
        dbMember.setChannel(channel);
        dbMember = this.userRepository.save(dbMember);
        this.saveDevice(dbMember.getUid(), memberLoginReq.getDeviceCode());
        this.saveFans(userInfo.get("uid"));
        // 开通VIP
        if (StringUtils.isNotBlank(channel)) {
            // When an activity is found for the current time, the value 1 and this channel, the
            // new uid receives a free VIP through OrderService.
            Activity activity = this.activityRepository.info(new Date(), 1, channel);
            if (activity != null) {
                this.orderService.giveFreeVip(userInfo.get("uid"));
            }
        }

        return ApiResult.ok(dbMember);
    }

    @Override
    public ApiResult logoutUser(String uid) {
        if(StringUtils.isBlank(uid)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Only a normal user can be cancelled; an unknown or already deleted uid gets NO_UID.
        User user = this.userRepository.findByUidAndStatusEnum(uid, BaseStatusEnum.NORMAL);
        if(Objects.isNull(user)){
            return ApiResult.error(ApiCode.NO_UID);
        }
        // The local record is marked DEL before the user centre is asked, and is set back to
        // NORMAL below when that call fails, so both sides end in the same state.
        user.setStatusEnum(BaseStatusEnum.DEL);
        this.userRepository.update(user);
        ApiResult apiResult = this.userRepo.logoutByUid(uid);
        if(apiResult.getSuccess()){
            return ApiResult.ok("注销成功！");
        }
        // the user centre kept the account, so the local one stays too
        user.setStatusEnum(BaseStatusEnum.NORMAL);
        this.userRepository.update(user);
        // On failure the user centre's own result is passed back to the caller instead of a local
        // error code.
        return apiResult;
    }

    @Override
    public ApiResult userIdLoginOrRegister(RegisterReq memberLoginReq) {
        if (Objects.isNull(memberLoginReq) || StringUtils.isBlank(memberLoginReq.getUserId())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        // An existing normal user with this userId is returned after its device binding is
        // refreshed.
        User user = this.userRepository.findByUserIdAndStatusEnum(memberLoginReq.getUserId(), BaseStatusEnum.NORMAL);
        if (Objects.nonNull(user)) {
            this.saveDevice(user.getUid(), memberLoginReq.getDeviceCode());
            return ApiResult.ok(user);
        }
        String channel = "2016";
        if (StringUtils.isNotBlank(memberLoginReq.getChannel())) {
            channel = memberLoginReq.getChannel();
        }
        // Registers with the userId as user key; an empty result switches to login, and an empty
        // login result ends with OPERATION_FAIL.
        Map<String, String> userInfo = this.userRepo.userKeyRegister(channel, memberLoginReq.getUserId());
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = this.userRepo.userKeyLogin(channel, memberLoginReq.getUserId());
            if (CollectionUtils.isEmpty(userInfo)) {
                return ApiResult.error(ApiCode.OPERATION_FAIL);
            }
        }
        User member = new User();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setMobile(memberLoginReq.getMobileNo());
        member.setAvatar(memberLoginReq.getAvatar());
        member.setNickName(memberLoginReq.getNickName());
        member.setGender(memberLoginReq.getGender());
        member.setGrade(memberLoginReq.getGrade());
        // The userId is stored on the new record, so later calls find this user through
        // findByUserIdAndStatusEnum.
        member.setUserId(memberLoginReq.getUserId());
        member.setStatusEnum(BaseStatusEnum.NORMAL);
        member.setChannel(channel);
        this.userRepository.save(member);
        this.saveDevice(member.getUid(), memberLoginReq.getDeviceCode());
        this.saveFans(userInfo.get("uid"));
        return ApiResult.ok(member);
    }

    @Override
    public ApiResult getUserByUserId(String userId) {

        // Looks up only normal users and applies the same placeholder-name substitution as
        // getUser; an unknown userId returns success with null data.
        User user = this.userRepository.findByUserIdAndStatusEnum(userId, BaseStatusEnum.NORMAL);
        if (user != null) {
            if ("微信用户".equals(user.getWechatName()) || StringUtils.isBlank(user.getWechatName())) {
                user.setWechatName(user.getEid().substring(4));
            }
            if ("微信用户".equals(user.getNickName()) || StringUtils.isBlank(user.getNickName())) {
                user.setNickName(user.getEid().substring(4));
            }
        }
        return ApiResult.ok(user);
    }

    @Override
    public ApiResult getMobile(MobileReq mobileReq) {
        log.info("getMobile param : {}", JSON.toJSONString(mobileReq));
        // The lock key combines the shared prefix with the device code, so concurrent calls for
        // one device get REPEAT_COMMIT_ERROR while other devices proceed.
        String redisKey = BaseConstant.ADD_USER_LOCK_KEY + "_" + mobileReq.getDeviceCode();
        // The lock value is the current time in milliseconds.
        boolean lock = redisHelper.lock(redisKey, String.valueOf(System.currentTimeMillis()));
        if (!lock) {
            return ApiResult.error(ApiCode.REPEAT_COMMIT_ERROR);
        }
        // The client is built on every call from the configured protocol and endpoint.
        Config config = new Config();
        config.protocol = aligenieProtocol;
        config.endpoint = aligenieEndpoint;
        try {
            com.aliyun.aligenieiap_1_0.Client client = new com.aliyun.aligenieiap_1_0.Client(config);
            GetPhoneNumberHeaders getPhoneNumberHeaders = new GetPhoneNumberHeaders();
            //必填，api网关做用户令牌校验时用的accessToken
            getPhoneNumberHeaders.xAcsAligenieAccessToken = mobileReq.getAccessToken();
            com.aliyun.aligenieiap_1_0.models.GetPhoneNumberRequest.GetPhoneNumberRequestUserInfo requestUserInfo = new com.aliyun.aligenieiap_1_0.models.GetPhoneNumberRequest.GetPhoneNumberRequestUserInfo().
                    //用户标识，当idType取值为OPEN_ID时，即开发者授权的业务账号ID，使用API网关时，此参数无需传值，取自于请求参数origin中的userId
                            setId(mobileReq.getUserOpenId()).
                    // 必填，请参见UserIdType.
                    setIdType("OPEN_ID").
                    // 选填，请参见FlowEncodeType.
                    setEncodeType("PACKAGE_NAME").
                    // 当encodeType非空时，必填. Token为预留字段，无需透传.
                    setEncodeKey(mobileReq.getPackageName());
            com.aliyun.aligenieiap_1_0.models.GetPhoneNumberRequest.GetPhoneNumberRequestDeviceInfo deviceInfo = new com.aliyun.aligenieiap_1_0.models.GetPhoneNumberRequest.GetPhoneNumberRequestDeviceInfo().
                    //设备标识，当idType取值DEVICE_OPEN_ID时，即开发者自有设备ID，使用API网关时，此参数无需传值，取自于请求参数origin中的deviceId
                            setId(mobileReq.getDeviceOpenId()).
                    // 必填，请参见UserIdType.
                    setIdType("OPEN_ID").
                    // 选填，请参见FlowEncodeType.
                    setEncodeType("PACKAGE_NAME").
                    // 当encodeType非空时，必填. Token为预留字段，无需透传.
                    setEncodeKey(mobileReq.getPackageName());
            GetPhoneNumberRequest getPhoneNumberRequest = new GetPhoneNumberRequest().
                    // 用户信息，请参见getPhoneNumberRequestUserInfo，必填.
                            setUserInfo(requestUserInfo).
                    // 设备信息，请参见getPhoneNumberRequestDeviceInfo，必填.
                            setDeviceInfo(deviceInfo);
            // Fetches the phone number for the user and device identified in the request,
            // authorised by the access token in the headers.
            com.aliyun.aligenieiap_1_0.models.GetPhoneNumberResponse phoneNumberWithOptions = client.getPhoneNumberWithOptions(getPhoneNumberRequest, getPhoneNumberHeaders, new RuntimeOptions());
            String phoneNumber = phoneNumberWithOptions.getBody().getPhoneNumber();
            User dbMember = userRepository.findByMobileAndStatusEnum(phoneNumber, BaseStatusEnum.NORMAL);
            // Each return inside the try releases the lock first, so a finished lookup lets the
            // next call for the same device proceed.
            if(Objects.nonNull(dbMember)){
                this.saveDevice(dbMember.getUid(), mobileReq.getDeviceCode());
                redisHelper.unlock(redisKey);
                return ApiResult.ok(dbMember);
            }
            // Users created through this path always get channel 3002; the same channel is used
            // for registration and for the activity lookup.
            String channel = "3002";
            ApiResult apiResult = this.userRepo.registerByMobile(phoneNumber, channel);
            Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
            // As in mobileNoLoginOrRegister, code 430 from registration switches to login and any
            // other failure ends the call.
            if (!apiResult.getSuccess() && Objects.equals(apiResult.getCode(), 430)) {
                ApiResult loginResult = this.userRepo.loginByMobile(phoneNumber);
                if (!loginResult.getSuccess()) {
                    redisHelper.unlock(redisKey);
                    return ApiResult.error(ApiCode.OPERATION_FAIL);
                }
                userInfo = (Map<String, String>) loginResult.getData();
            } else if (!apiResult.getSuccess()) {
                redisHelper.unlock(redisKey);
                return ApiResult.error(ApiCode.OPERATION_FAIL);
            }
            User mobileMember = userRepository.findByMobileAndStatusEnum(phoneNumber, BaseStatusEnum.NORMAL);
            if (Objects.nonNull(mobileMember)) {
                this.saveDevice(mobileMember.getUid(), mobileReq.getDeviceCode());
                redisHelper.unlock(redisKey);
                return ApiResult.ok(mobileMember);
            }
            dbMember = new User();
            dbMember.setUid(userInfo.get("uid"));
            dbMember.setEid(userInfo.get("eid"));
            dbMember.setMobile(phoneNumber);
            // New users created here start with gender 1, a login-day count of 0 and NORMAL
            // status.
            dbMember.setGender(1);
            dbMember.setGrade(mobileReq.getGrade());
            dbMember.setStatusEnum(BaseStatusEnum.NORMAL);
            dbMember.setLoginDay(0);
            dbMember.setChannel(channel);
            dbMember = this.userRepository.save(dbMember);
            this.saveDevice(dbMember.getUid(), mobileReq.getDeviceCode());
            this.saveFans(userInfo.get("uid"));
            // 开通VIP
            if (StringUtils.isNotBlank(channel)) {
                Activity activity = this.activityRepository.info(new Date(), 1, channel);
                if (activity != null) {
                    this.orderService.giveFreeVip(userInfo.get("uid"));
                }
            }
            log.info("Response = mobile:{}，", phoneNumber);
            redisHelper.unlock(redisKey);
            return ApiResult.ok(dbMember);
        } catch (TeaException err) {
            redisHelper.unlock(redisKey);
            // err 中含有 code 和 message 属性，可帮助开发定位问题
            log.error("Response = err:{}，", err.toString());
            if (!com.aliyun.teautil.Common.empty(err.code) && !com.aliyun.teautil.Common.empty(err.message)) {
                log.error(err.getMessage());
                return ApiResult.error(500,err.message);
            }
        } catch (Exception _err) {
            redisHelper.unlock(redisKey);
            TeaException err = new TeaException(_err.getMessage(), _err);
            // err 中含有 code 和 message 属性，可帮助开发定位问题
            log.error("Response = err:{}，", _err.toString());
            if (!com.aliyun.teautil.Common.empty(err.code) && !com.aliyun.teautil.Common.empty(err.message)) {
                log.error(err.getMessage());
                return ApiResult.error(ApiCode.SERVER_ERROR);
            }
        }
        redisHelper.unlock(redisKey);
        return ApiResult.error(ApiCode.SERVER_ERROR);
    }

    /**
     * Moves reading records, favorites and follow records from uid to newUid, with one separate
     * update per repository.
     */
    private void updateLog(String uid, String newUid) {
        this.userReadRepository.updateUid(uid, newUid);
        this.favoritesRepository.updateUid(uid, newUid);
        this.fansRepository.updateUid(uid, newUid);
    }

    private User extOpenIdLoginOrRegister(RegisterReq memberReq) {
        // Uses the external openId as a user key under channel 2016: registration first, then
        // login, and null when both return nothing.
        Map<String, String> userInfo = this.userRepo.userKeyRegister("2016", memberReq.getExtOpenId());
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = this.userRepo.userKeyLogin("2016", memberReq.getExtOpenId());
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }
        User member = new User();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setChannel("2016");
        member.setNickName(memberReq.getNickName());
        member.setWechatName(memberReq.getNickName());
        member.setAvatar(memberReq.getAvatar());
        // The new user is written through update, with the nickname also stored as the WeChat
        // name.
        member = userRepository.update(member);
        return member;
    }

    /**
     * 登陆或注册
     *
     * @param memberReq
     * @return
     */
    private User loginOrRegisterMember(RegisterReq memberReq) {
        // WeChat registration with openId and unionId under channel 2016 comes first; an empty
        // result switches to WeChat login, and null is returned when that is empty too.
        Map<String, String> userInfo = this.userRepo.wxRegister("2016", memberReq.getOpenId(), memberReq.getUnionId());
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = this.userRepo.wxLogin("2016", memberReq.getOpenId(), memberReq.getUnionId());
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }
        User member = new User();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        String mobile = userInfo.get("mobile");
        if (StringUtils.isNotBlank(mobile)) {
            // The mobile is cut to its first 11 characters, so a 14-character value keeps only its
            // first 11 and shorter values are stored as they are.
            if (mobile.length() > 11) {
                member.setMobile(mobile.substring(0, 11));
            } else {
                member.setMobile(mobile);
            }
        }
        member.setAvatar(memberReq.getAvatar());
        member.setNickName(memberReq.getNickName());
        member.setWechatName(memberReq.getNickName());
        member.setOpenId(memberReq.getOpenId());
        member.setUnionId(memberReq.getUnionId());
        member.setGender(memberReq.getGender());
        String channel = "2016";
        if (StringUtils.isNotBlank(memberReq.getChannel())) {
            channel = memberReq.getChannel();
        }
        member.setGrade(memberReq.getGrade());
        // A request without a grade gets PRIMARY_FIRST_GRADE.
        if (member.getGrade() == null) {
            member.setGrade(GradeEnum.PRIMARY_FIRST_GRADE);
        }
        member.setChannel(channel);
        member.setStatusEnum(BaseStatusEnum.NORMAL);
        log.info("register member :{}" + JSON.toJSONString(member));
        member = this.userRepository.save(member);
        return member;
    }

    private User loginOrRegisterMemberByMobileNo(RegisterReq memberReq) {
        ApiResult apiResult = this.userRepo.registerByMobile(memberReq.getMobileNo(), memberReq.getChannel());
        Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
        // Only result code 706 from registration switches to login by mobile; a failed login
        // returns null.
        if (!apiResult.getSuccess() && Objects.equals(apiResult.getCode(), 706)) {
            ApiResult loginResult = this.userRepo.loginByMobile(memberReq.getMobileNo());
            if (!loginResult.getSuccess()) {
                return null;
            }
            userInfo = (Map<String, String>) loginResult.getData();
        }
        User member = new User();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setMobile(memberReq.getMobileNo());
        member.setAvatar(memberReq.getAvatar());
        member.setNickName(memberReq.getNickName());
        member.setWechatName(memberReq.getNickName());
        member.setOpenId(memberReq.getOpenId());
        member.setUnionId(memberReq.getUnionId());
        member.setGender(memberReq.getGender());
        member.setGrade(memberReq.getGrade());
        // The channel defaults to 2016 when the request has none.
        String channel = "2016";
        if (StringUtils.isNotBlank(memberReq.getChannel())) {
            channel = memberReq.getChannel();
        }
        member.setChannel(channel);
        member = this.userRepository.save(member);
        return member;
    }


    /**
     * 登陆或注册
     *
     * @param userKey
     * @return
     */
    private User userKeyloginOrRegister(String userKey) {
        // Uses the given key as a user key under channel 2016: registration first, then login, and
        // null when both return nothing; the new user carries only uid, eid and channel.
        Map<String, String> userInfo = this.userRepo.userKeyRegister("2016", userKey);
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = this.userRepo.userKeyLogin("2016", userKey);
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }
        User member = new User();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setChannel("2016");
        member = this.userRepository.update(member);
        return member;
    }

    /**
     * Does nothing for a blank device code. Otherwise it deletes the row for this device code and
     * the row for this uid, then writes a fresh row, so each device maps to one uid and each uid
     * to one device.
     */
    private void saveDevice(String uid, String deviceCode) {
        if (StringUtils.isNotBlank(deviceCode)) {
            UserDevice dbUserDevice = this.userDeviceRepository.findByDeviceCode(deviceCode);
            log.info("save device uid : {} , deviceCode : {} ", uid, deviceCode);
            if (Objects.nonNull(dbUserDevice)) {
                this.userDeviceRepository.deleteById(dbUserDevice.getId());
            }
            // With a blank uid only the device's old row is removed, and the new row is written
            // with that blank uid.
            if (StringUtils.isNotBlank(uid)) {
                dbUserDevice = this.userDeviceRepository.findByUid(uid);
                if (Objects.nonNull(dbUserDevice)) {
                    this.userDeviceRepository.deleteById(dbUserDevice.getId());
                }
            }
            UserDevice userDevice = new UserDevice();
            userDevice.setDeviceCode(deviceCode);
            userDevice.setUid(uid);
            userDeviceRepository.update(userDevice);
        }
    }

}
