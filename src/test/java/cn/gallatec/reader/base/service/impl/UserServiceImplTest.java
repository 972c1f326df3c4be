/*
 * Calls UserService through the Spring context for each way a user arrives: WeChat, plain and
 * device registration, external id, mobile, user id and access token. It then covers binding,
 * profile counts, paged lists, device sessions and account deletion. The local user-centre service
 * at IAAS is also called directly, to register numbers ahead of the service, to read which uid it
 * holds for a mobile and to add points. Helpers mint random open ids, device codes and 11-digit
 * mobiles, and aliGeniePhone recomputes the phone the service is expected to derive from an access
 * token. Results are checked both in the returned data and in the repositories.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.repo.AuthRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.TaskRepository;
import cn.gallatec.reader.base.repository.UserDeviceRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.web.client.RestTemplate;

/**
 * Log-ins and registrations, binding, profiles and lists, device session and deletion,
 * against the IaaS and AliGenie stand-ins.
 */
@SpringBootTest(classes = ReaderApplication.class)
class UserServiceImplTest {

    /**
     * Base URL of the local user-centre service that the tests also call directly.
     */
    private static final String IAAS = "http://127.0.0.1:18081";

    @Autowired
    private UserService userService;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private UserDeviceRepository userDeviceRepository;
    @Autowired
    private FansRepository fansRepository;
    @Autowired
    private UserReadRepository userReadRepository;
    @Autowired
    private MessageRepository messageRepository;
    @Autowired
    private TaskRepository taskRepository;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private AuthRepo authRepo;

    /**
     * A separate client for direct calls to IAAS, outside the service under test.
     */
    private final RestTemplate http = new RestTemplate();

    /**
     * The prefix followed by the 32 hex digits of a random UUID with its dashes removed.
     */
    private static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An 11-digit number made of 139 and eight zero-padded digits; a draw of 1234 gives
     * 13900001234.
     */
    private static String newMobile() {
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /**
     * WeChat profile map for userLoginOrRegist. The unionId is built from the openId, so each open
     * id has its own union id.
     */
    private static Map<String, String> wxInfo(String openId, String wechatName) {
        Map<String, String> info = new HashMap<>();
        info.put("openId", openId);
        info.put("unionId", "u-" + openId);
        info.put("avatar", "a.png");
        info.put("gender", "1");
        info.put("wechatName", wechatName);
        return info;
    }

    /**
     * Header map carrying the dist value, passed to the WeChat log-in and to registration.
     */
    private static Map<String, String> dist() {
        Map<String, String> head = new HashMap<>();
        head.put("dist", "2016");
        return head;
    }

    /** A WeChat user made through the WeChat log-in. */
    private User wechatUser() {
        return userService.userLoginOrRegist(wxInfo(unique("o-"), "小明"), dist()).getData();
    }

    /**
     * Posts a JSON body to IAAS and returns the reply as an untyped map.
     */
    private Map<String, Object> iaas(String path, Map<String, Object> body) {
        return (Map<String, Object>) http.postForObject(IAAS + path, body, Map.class);
    }

    /**
     * Logs in to IAAS with a mobile as entry type 1 and returns the uid of the first entry in the
     * reply's data list.
     */
    private String iaasMobileUid(String mobile) {
        Map<String, Object> login = iaas("/ucenter/login", Map.of("entry", mobile, "entryType", "1"));
        return ((List<Map<String, String>>) login.get("data")).get(0).get("uid");
    }

    /**
     * Takes the SHA-256 of the token and reads its first 8 bytes as an unsigned number, reduced
     * modulo 100,000,000. The remainder is written after 138 as eight zero-padded digits, so a
     * remainder of 42 would give 13800000042.
     */
    private static String aliGeniePhone(String token) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        BigInteger value = new BigInteger(1, Arrays.copyOf(digest, 8)).mod(BigInteger.valueOf(100_000_000L));
        return String.format("138%08d", value.longValue());
    }

    @Test
    void wechatLoginOrRegistration() {
        String openId = unique("o-");
        User user = userService.userLoginOrRegist(wxInfo(openId, "小明"), dist()).getData();
        // A new WeChat user gets an eid starting with EID_.
        assertThat(user.getEid()).startsWith("EID_");
        // The same open id with a new WeChat name logs in the same user and rewrites the nickname
        // from that newer name.
        User again = userService.userLoginOrRegist(wxInfo(openId, "小红"), dist()).getData();
        assertThat(again.getUid()).isEqualTo(user.getUid());
        User stored = userRepository.find(user.getUid());
        assertThat(stored.getOpenId()).isEqualTo(openId);
        assertThat(stored.getNickName()).isEqualTo("小红的宝贝");
        assertThat(stored.getStatusEnum()).isEqualTo(BaseStatusEnum.NORMAL);

        // register with a fresh open id creates a user. A second register with that open id and a
        // grade updates the stored grade.
        User plain = new User();
        plain.setOpenId(unique("o-"));
        User registered = (User) userService.register(dist(), plain).getData();
        plain = new User();
        plain.setOpenId(registered.getOpenId());
        plain.setGrade(GradeEnum.PRIMARY_FIRST_GRADE);
        userService.register(dist(), plain);
        assertThat(userRepository.find(registered.getUid()).getGrade()).isEqualTo(GradeEnum.PRIMARY_FIRST_GRADE);

        RegisterReq req = new RegisterReq();
        req.setDeviceCode(unique("d-"));
        req.setOpenId(unique("o-"));
        // registerV2 ties the device to the user and makes the user a fan of example-user. It also
        // names the user from the eid; substring(4) drops the four characters EID_.
        User member = (User) userService.registerV2(req).getData();
        assertThat(member.getWechatName()).isEqualTo(member.getEid().substring(4));
        assertThat(userDeviceRepository.findByDeviceCode(req.getDeviceCode()).getUid()).isEqualTo(member.getUid());
        assertThat(fansRepository.findByUidAndFanIdAndStatus("example-user", member.getUid(), BaseStatusEnum.NORMAL)).isNotNull();
        // Repeating the same request returns the same uid.
        assertThat(((User) userService.registerV2(req).getData()).getUid()).isEqualTo(member.getUid());
    }

    @Test
    void otherLogins() throws Exception {
        // extRegister stores channel 2016 and binds the device to the new user.
        RegisterReq ext = new RegisterReq();
        ext.setExtOpenId(unique("x-"));
        ext.setDeviceCode(unique("d-"));
        ext.setNickName("ext");
        User extUser = (User) userService.extRegister(ext).getData();
        assertThat(userRepository.find(extUser.getUid()).getChannel()).isEqualTo("2016");
        assertThat(userDeviceRepository.findByDeviceCode(ext.getDeviceCode()).getUid()).isEqualTo(extUser.getUid());
        // on another device the user centre logs the same user in; the stored user stays live
        ext.setDeviceCode(unique("d-"));
        assertThat(userService.extRegister(ext).getData()).extracting("uid").isEqualTo(extUser.getUid());
        assertThat(userService.isLogin(ext.getDeviceCode()).getData()).extracting("uid").isEqualTo(extUser.getUid());

        // a new mobile user while a type-1 activity of the channel runs gets 7 days of membership
        RegisterReq mobile = new RegisterReq();
        mobile.setMobileNo(newMobile());
        mobile.setDeviceCode(unique("d-"));
        mobile.setChannel(unique("ch-"));
        ProductServiceImplTest.activity(activityRepository, 1, mobile.getChannel(), 0, 0);
        User mobileUser = (User) userService.mobileNoLoginOrRegister(mobile).getData();
        // The new user's uid is the one IAAS holds for the mobile.
        assertThat(mobileUser.getUid()).isEqualTo(iaasMobileUid(mobile.getMobileNo()));
        assertThat(userRepository.findByMobileAndStatusEnum(mobile.getMobileNo(), BaseStatusEnum.NORMAL).getUid())
                .isEqualTo(mobileUser.getUid());
        // Membership length is read from the stored auth and must be 7 days.
        assertThat(UserHelpServiceImplTest.membershipLength(authRepo.findAuth(mobileUser.getUid()))).hasDays(7);

        // Log-in by user id, after which a lookup by the same id returns that user.
        RegisterReq byUserId = new RegisterReq();
        byUserId.setUserId(unique("id-"));
        byUserId.setDeviceCode(unique("d-"));
        User idUser = (User) userService.userIdLoginOrRegister(byUserId).getData();
        assertThat(userService.getUserByUserId(byUserId.getUserId()).getData()).extracting("uid").isEqualTo(idUser.getUid());

        // Access-token log-in while a type-1 activity runs on channel 3002. The phone comes from
        // aliGeniePhone, and the user gets that channel, 7 days of membership and the device.
        MobileReq genie = new MobileReq();
        genie.setAccessToken(unique("T"));
        genie.setDeviceCode(unique("d-"));
        ProductServiceImplTest.activity(activityRepository, 1, "3002", 0, 0);
        User genieUser = (User) userService.getMobile(genie).getData();
        assertThat(genieUser.getMobile()).isEqualTo(aliGeniePhone(genie.getAccessToken()));
        assertThat(userRepository.find(genieUser.getUid()).getChannel()).isEqualTo("3002");
        assertThat(UserHelpServiceImplTest.membershipLength(authRepo.findAuth(genieUser.getUid()))).hasDays(7);
        assertThat(userDeviceRepository.findByDeviceCode(genie.getDeviceCode()).getUid()).isEqualTo(genieUser.getUid());
    }

    @Test
    void mobileLoginRules() {
        RegisterReq bad = new RegisterReq();
        // Ten digits beginning with 2 are refused with MOBILE_ERROR.
        bad.setMobileNo("2391234567");
        assertThat(userService.mobileNoLoginOrRegister(bad).getCode()).isEqualTo(ApiCode.MOBILE_ERROR.getCode());

        // a number the user centre already knows: register answers 430, the user logs in
        String known = newMobile();
        Map<String, Object> registered = iaas("/ucenter/register", Map.of("entry", known, "entryType", "1"));
        // The uid IAAS assigned, read from the data map of the register reply.
        String iaasUid = ((Map<String, String>) registered.get("data")).get("uid");
        RegisterReq req = new RegisterReq();
        req.setMobileNo(known);
        req.setDeviceCode(unique("d-"));
        assertThat(((User) userService.mobileNoLoginOrRegister(req).getData()).getUid()).isEqualTo(iaasUid);

        // a number already stored: the same user, the device moves to it
        req.setDeviceCode(unique("d-"));
        assertThat(((User) userService.mobileNoLoginOrRegister(req).getData()).getUid()).isEqualTo(iaasUid);
        // The device record of that uid now holds the second device code.
        assertThat(userDeviceRepository.findByUid(iaasUid).getDeviceCode()).isEqualTo(req.getDeviceCode());
    }

    @Test
    void aliGenieLoginRules() throws Exception {
        MobileReq req = new MobileReq();
        req.setAccessToken(unique("T"));
        req.setDeviceCode(unique("d-"));
        // Held before the call under the same key the service builds from the device code, so
        // getMobile meets a held lock.
        String lockKey = BaseConstant.ADD_USER_LOCK_KEY + "_" + req.getDeviceCode();
        assertThat(redisHelper.lock(lockKey, "held")).isTrue();
        try {
            assertThat(userService.getMobile(req).getCode()).isEqualTo(ApiCode.REPEAT_COMMIT_ERROR.getCode());
        } finally {
            // Released in finally so that a failed assertion does not leave the lock held for the
            // calls below.
            redisHelper.unlock(lockKey);
        }
        User first = (User) userService.getMobile(req).getData();
        // the lock is given back, and a known phone logs in as the same user
        req.setDeviceCode(unique("d-"));
        assertThat(((User) userService.getMobile(req).getData()).getUid()).isEqualTo(first.getUid());

        // a phone the user centre already knows: register answers 430, the user logs in
        req.setAccessToken(unique("T"));
        // The phone is derived from the new token by aliGeniePhone and registered at IAAS before
        // getMobile runs.
        Map<String, Object> registered = iaas("/ucenter/register", Map.of("entry", aliGeniePhone(req.getAccessToken()), "entryType", "1"));
        assertThat(userService.getMobile(req).getData()).extracting("uid")
                .isEqualTo(((Map<String, String>) registered.get("data")).get("uid"));
    }

    @Test
    void bindPhoneAndWechat() {
        User user = wechatUser();
        String phone = newMobile();
        // A blank uid or an empty phone is refused with PARAMETER_ERROR.
        assertThat(userService.bindPhone(" ", phone).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        assertThat(userService.bindPhone(user.getUid(), "").getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
        // A successful bind stores the phone and makes IAAS map that phone to the same uid.
        assertThat(userService.bindPhone(user.getUid(), phone).getData().getMobile()).isEqualTo(phone);
        assertThat(userRepository.find(user.getUid()).getMobile()).isEqualTo(phone);
        assertThat(iaasMobileUid(phone)).isEqualTo(user.getUid());
        // the phone is held by another user now
        assertThat(userService.bindPhone(wechatUser().getUid(), phone).getCode()).isEqualTo(ApiCode.MOBILE_EXIST.getCode());

        // An open id binds to one user; a different user binding the same open id gets
        // OPERATION_FAIL.
        WechartBindReq bind = new WechartBindReq();
        User other = wechatUser();
        bind.setUid(other.getUid());
        bind.setOpenId(unique("o-"));
        assertThat(userService.wechartBind(bind).getSuccess()).isTrue();
        assertThat(userRepository.find(other.getUid()).getOpenId()).isEqualTo(bind.getOpenId());
        bind.setUid(wechatUser().getUid());
        assertThat(userService.wechartBind(bind).getCode()).isEqualTo(ApiCode.OPERATION_FAIL.getCode());
    }

    @Test
    void profilesAndLists() {
        User user = wechatUser();
        String uid = user.getUid();
        // Adds 35 points for the user at IAAS, which the profile reads back as its integral
        // amount.
        http.postForObject(IAAS + "/points/operation",
                Map.of("uid", uid, "type", 0, "opType", 0, "opContent", "x", "amount", 35, "bizCode", "1009"), Map.class);
        // Two normal readings with 2 and 5 likes and 10 plays each, for totals of 7 likes, 20
        // plays and 2 readings.
        for (long like : new long[] {2, 5}) {
            UserRead read = new UserRead();
            read.setUid(uid);
            read.setLikeAmount(like);
            read.setPlayAmount(10L);
            read.setStatus(BaseStatusEnum.NORMAL);
            userReadRepository.save(read);
        }
        // One normal message, and one fan record whose fan id is someone, the viewer of the
        // profile below.
        Message message = new Message();
        message.setUid(uid);
        message.setStatus(BaseStatusEnum.NORMAL);
        messageRepository.save(message);
        Fans fan = new Fans();
        fan.setUid(uid);
        fan.setFanId("someone");
        fansRepository.save(fan);

        // Viewed by someone, the fan, the counts sum the rows above and isLike is true.
        UserInfoVO info = userService.getUserInfo("someone", uid).getData();
        assertThat(info.getIntegralAmount()).isEqualTo(35);
        assertThat(info.getLikeAmount()).isEqualTo(7L);
        assertThat(info.getPlayAmount()).isEqualTo(20L);
        assertThat(info.getReadAmount()).isEqualTo(2L);
        assertThat(info.getUnreadAmount()).isEqualTo(1L);
        assertThat(info.getFansAmount()).isEqualTo(1L);
        assertThat(info.isLike()).isTrue();
        // Unfinished tasks are compared with the repository count of normal XIAO_AI tasks rather
        // than with a fixed number.
        assertThat(info.getUnfinishedAmount())
                .isEqualTo(taskRepository.countByStatusAndOs(BaseStatusEnum.NORMAL, OSTypeEnum.XIAO_AI));

        // Asks for the WeChat name 微信用户 and a new user id. getUser still shows the eid-based name
        // and the nickname built at log-in, while the new user id finds the user.
        User change = new User();
        change.setUid(uid);
        change.setWechatName("微信用户");
        change.setUserId(unique("id-"));
        userService.updateUser(change);
        User shown = (User) userService.getUser(uid).getData();
        assertThat(shown.getWechatName()).isEqualTo(user.getEid().substring(4));
        assertThat(shown.getNickName()).isEqualTo("小明的宝贝");
        assertThat(((User) userService.getUserByUserId(change.getUserId()).getData()).getWechatName())
                .isEqualTo(user.getEid().substring(4));

        // Three WeChat users share one random name, so the list filter on that name matches
        // exactly three.
        String name = unique("n");
        for (int i = 0; i < 3; i++) {
            userService.userLoginOrRegist(wxInfo(unique("o-"), name), dist());
        }
        User probe = new User();
        probe.setWechatName(name);
        // Page 2 with size 2 over three matches holds one user, and listForCms page 1 with size 2
        // holds two; both report a total of 3.
        OnePage<User> page = userService.list(probe, 2, 2).getData();
        assertThat(page.getTotalSize()).isEqualTo(3L);
        assertThat(page.getList()).hasSize(1).allMatch(u -> name.equals(u.getWechatName()));
        OnePage<User> cms = userService.listForCms(probe, 1, 2).getData();
        assertThat(cms.getTotalSize()).isEqualTo(3L);
        assertThat(cms.getList()).hasSize(2);
    }

    @Test
    void deviceSessionAndDeletion() {
        // registerV2 with only a device code.
        RegisterReq req = new RegisterReq();
        req.setDeviceCode(unique("d-"));
        User user = (User) userService.registerV2(req).getData();
        assertThat(userService.isLogin(req.getDeviceCode()).getData()).extracting("uid").isEqualTo(user.getUid());
        // logOut ends the device session, after which isLogin answers NOT_RESOURSE.
        userService.logOut(user.getUid());
        assertThat(userService.isLogin(req.getDeviceCode()).getCode()).isEqualTo(ApiCode.NOT_RESOURSE.getCode());
        // logging in again on the device: the user centre knows the device, the same user is live
        userService.registerV2(req);
        assertThat(userService.isLogin(req.getDeviceCode()).getData()).extracting("uid").isEqualTo(user.getUid());

        // logoutUser marks the user DEL and replies 注销成功！. A second call finds no live user and
        // answers NO_UID.
        assertThat(userService.logoutUser(user.getUid()).getData()).isEqualTo("注销成功！");
        assertThat(userRepository.find(user.getUid()).getStatusEnum()).isEqualTo(BaseStatusEnum.DEL);
        assertThat(userService.logoutUser(user.getUid()).getCode()).isEqualTo(ApiCode.NO_UID.getCode());
    }
}
