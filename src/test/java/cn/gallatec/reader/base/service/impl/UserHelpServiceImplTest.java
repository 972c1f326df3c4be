/*
 * Integration tests of invite help: a user whose recUid names a recommender helps that
 * recommender, and the third finished help grants the recommender a 30-day membership and a WeChat
 * message naming the third helper. Users get a random uid with an openId and a WeChat name built
 * from it; sent messages are read back from a local stub's admin list, and memberships from
 * authRepo. Before each test the cached WeChat access token is removed from Redis.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserHelp;
import cn.gallatec.reader.base.enums.HelpStatusEnum;
import cn.gallatec.reader.base.repo.AuthRepo;
import cn.gallatec.reader.base.repository.UserHelpRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.UserHelpService;
import cn.gallatec.reader.base.vo.UserHelpVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Invite help.
 */
@SpringBootTest(classes = ReaderApplication.class)
class UserHelpServiceImplTest {

    @Autowired
    private UserHelpService userHelpService;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private UserHelpRepository userHelpRepository;
    @Autowired
    private AuthRepo authRepo;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @BeforeEach
    void forgetWeChatToken() {
        // No test starts with a token cached by another test or run.
        redisTemplate.delete("wx.reader.access.token");
    }

    /**
     * A given recUid makes the new user a helper of that recommender.
     */
    private User user(String recUid) {
        User user = new User();
        user.setUid(UUID.randomUUID().toString().replace("-", ""));
        user.setOpenId("open-" + user.getUid());
        user.setWechatName("name-" + user.getUid().substring(0, 6));
        user.setRecUid(recUid);
        return userRepository.save(user);
    }

    private List<String> messagesTo(String openId) {
        // The stub answers with every message sent; only those whose touser is this openId are
        // kept, each reduced to its data field as text.
        Map<String, Object>[] sent = restTemplate.getForObject("http://127.0.0.1:18082/admin/sent", Map[].class);
        return Arrays.stream(sent).filter(msg -> openId.equals(msg.get("touser")))
                .map(msg -> String.valueOf(msg.get("data"))).collect(java.util.stream.Collectors.toList());
    }

    /** The length of a membership the IaaS answers (startTime and endTime as yyyy-MM-dd HH:mm:ss). */
    static Duration membershipLength(Map<String, Object> membership) {
        // Replacing the space with T gives the ISO form LocalDateTime.parse reads; a missing field
        // throws.
        return Duration.between(LocalDateTime.parse(((String) membership.get("startTime")).replace(' ', 'T')),
                LocalDateTime.parse(((String) membership.get("endTime")).replace(' ', 'T')));
    }

    @Test
    void thirdHelpGrantsTheRecommenderMembershipAndSendsAMessage() {
        User recommender = user(null);
        User first = user(recommender.getUid());
        User second = user(recommender.getUid());
        User third = user(recommender.getUid());

        // The first help is recorded as UNDERWAY.
        assertThat(userHelpService.help(first.getUid()).getData().getStatus()).isEqualTo(HelpStatusEnum.UNDERWAY);
        userHelpService.help(second.getUid());
        // Two helps are not yet enough for a membership.
        assertThat(authRepo.findAuth(recommender.getUid())).isNull();
        assertThat(userHelpService.help(third.getUid()).getSuccess()).isTrue();

        Map<String, Object> membership = authRepo.findAuth(recommender.getUid());
        assertThat(membership).containsEntry("uid", recommender.getUid());
        // a month, as the message promises
        assertThat(membershipLength(membership)).hasDays(30);
        assertThat(messagesTo(recommender.getOpenId())).singleElement().asString().contains(third.getWechatName());
        // After the third help, all three records of the recommender are FINISHED.
        assertThat(userHelpRepository.findByHelpUidAndStatus(recommender.getUid(), HelpStatusEnum.FINISHED)).hasSize(3);

        // Page 1 of size 2: a total of 3, two items, each pairing the helper's user row with that
        // helper's record for this recommender.
        OnePage<UserHelpVO> page = userHelpService.helpList(recommender.getUid(), 1, 2).getData();
        assertThat(page.getTotalSize()).isEqualTo(3L);
        assertThat(page.getList()).hasSize(2).allMatch(vo -> vo.getUser().getUid().equals(vo.getUserHelp().getUid())
                && vo.getUserHelp().getHelpUid().equals(recommender.getUid()));
    }

    @Test
    void unknownUsersRepeatsAndTooFewHelps() {
        ApiResult<UserHelp> unknown = userHelpService.help(UUID.randomUUID().toString());
        // A uid with no user row is refused with NO_UID.
        assertThat(unknown.getCode()).isEqualTo(ApiCode.NO_UID.getCode());

        User recommender = user(null);
        User helper = user(recommender.getUid());
        assertThat(userHelpService.help(helper.getUid()).getSuccess()).isTrue();
        // Helping the same recommender a second time answers RECORD_EXIST.
        assertThat(userHelpService.help(helper.getUid()).getCode()).isEqualTo(ApiCode.RECORD_EXIST.getCode());
        userHelpService.help(user(recommender.getUid()).getUid());
        // With only two helps there is no membership and no message, yet both helps are listed.
        assertThat(authRepo.findAuth(recommender.getUid())).isNull();
        assertThat(messagesTo(recommender.getOpenId())).isEmpty();
        assertThat(userHelpService.helpList(recommender.getUid(), 1, 10).getData().getList()).hasSize(2);
        // A user nobody has helped gets a page whose list is null, not empty.
        assertThat(userHelpService.helpList(helper.getUid(), 1, 10).getData().getList()).isNull();
    }
}
