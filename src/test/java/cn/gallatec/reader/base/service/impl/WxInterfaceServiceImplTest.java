/*
 * Checks the WeChat and XiaoAi integrations through the Spring context against local services:
 * text and audio content checks with their callbacks, the server signature check and media-check
 * pushes, the cached access token and template messages. Readings awaiting a check are saved with
 * status CHECK and a trace id. Each callback or push names that id and sets the reading NORMAL or
 * DEL. The access token is cached in Redis under TOKEN_KEY, which is cleared before every test so
 * each test begins without a cached token.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.WxInterfaceService;
import cn.gallatec.reader.base.service.WxMessagePushService;
import cn.gallatec.reader.base.service.XiaoAiService;
import cn.gallatec.reader.base.vo.MessageItemVO;
import cn.gallatec.reader.base.vo.MessagePushVO;
import cn.gallatec.reader.base.vo.MessageVO;
import cn.gallatec.reader.base.vo.XiaoAiSyncReq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Against the WeChat stand-in: content checks, media-check push, token and messages.
 */
@SpringBootTest(classes = ReaderApplication.class)
class WxInterfaceServiceImplTest {

    /**
     * Redis key under which the service is expected to cache the access token.
     */
    private static final String TOKEN_KEY = "wx.reader.access.token";

    @Autowired private WxInterfaceService wx;
    @Autowired private XiaoAiService xiaoAi;
    @Autowired private WxMessagePushService push;
    @Autowired private UserReadRepository reads;
    @Autowired private StringRedisTemplate redis;
    /**
     * Push token and app secret from configuration; the secret is restored after the test that
     * swaps it.
     */
    @Value("${wx.gallatec.token}") private String pushToken;
    @Value("${wx.gallatec.secret}") private String secret;

    @BeforeEach
    void forgetToken() {
        redis.delete(TOKEN_KEY);
    }

    /**
     * Saves a reading in CHECK status with the given trace id, which may be null.
     */
    private UserRead reading(String traceId) {
        UserRead read = new UserRead();
        read.setStatus(BaseStatusEnum.CHECK);
        read.setTraceId(traceId);
        return reads.save(read);
    }

    private BaseStatusEnum status(UserRead read) {
        return reads.find(read.getId()).getStatus();
    }

    @Test
    void contentChecksAndTheirResults() {
        // resultCode is 1 for a harmless text and 0 for one holding 违禁词; an empty audio URL gives
        // an empty check result.
        assertThat(((JSONObject) xiaoAi.checkContent(1L, "a fine text").getData()).getInteger("resultCode")).isOne();
        assertThat(((JSONObject) xiaoAi.checkContent(1L, "违禁词").getData()).getInteger("resultCode")).isZero();
        assertThat(wx.audioRiskyCheck("")).isEmpty();
        XiaoAiSyncReq req = new XiaoAiSyncReq();
        // One pass per callback result, reusing the request object. checkAudio stores a trace id
        // of 32 lowercase hex digits, and the notify carrying that id as review id sets the
        // reading NORMAL for 1 and DEL for 0.
        for (String resultCode : new String[] {"1", "0"}) {
            UserRead read = reading(null);
            xiaoAi.checkAudio(read.getId(), "http://127.0.0.1/a.mp3");
            req.setReviewId(reads.find(read.getId()).getTraceId());
            req.setResultCode(resultCode);
            assertThat(req.getReviewId()).matches("[0-9a-f]{32}");
            xiaoAi.checkNotify(req);
            assertThat(status(read)).isEqualTo("1".equals(resultCode) ? BaseStatusEnum.NORMAL : BaseStatusEnum.DEL);
        }
    }

    private String push(String event, String traceId, String isrisky) {
        MessagePushVO vo = new MessagePushVO();
        vo.setEvent(event);
        vo.setTrace_id(traceId);
        vo.setIsrisky(isrisky);
        return push.messagePush(vo);
    }

    @Test
    void serverCheckAndMediaCheckPush() {
        // SHA-1 of token, timestamp and nonce joined. The token goes before or after timestamp and
        // nonce depending on how it compares with the timestamp as a string. A matching signature
        // echoes the echo string back.
        String signature = DigestUtils.sha1Hex(pushToken.compareTo("1700000000") < 0
                ? pushToken + "1700000000nonce" : "1700000000nonce" + pushToken);
        assertThat(push.auth(signature, "1700000000", "nonce", "echo")).isEqualTo("echo");
        // A changed timestamp no longer matches the signature; a blank echo string, even with a
        // valid signature, also gives an empty answer.
        assertThat(push.auth(signature, "1700000001", "nonce", "echo")).isEmpty();
        assertThat(push.auth(signature, "1700000000", "nonce", " ")).isEmpty();

        UserRead safe = reading(UUID.randomUUID().toString());
        UserRead risky = reading(UUID.randomUUID().toString());
        // Media-check pushes answer success and set the reading NORMAL when isrisky is 0 and DEL
        // when it is 1. Any other event answers empty and leaves the risky reading DEL.
        assertThat(push("wxa_media_check", safe.getTraceId(), "0")).isEqualTo("success");
        assertThat(push("wxa_media_check", risky.getTraceId(), "1")).isEqualTo("success");
        assertThat(push("other_event", risky.getTraceId(), "0")).isEmpty();
        assertThat(status(safe)).isEqualTo(BaseStatusEnum.NORMAL);
        assertThat(status(risky)).isEqualTo(BaseStatusEnum.DEL);
    }

    @Test
    void accessTokenAndTemplateMessages() throws Exception {
        // a refused token request fails the call at once
        WxInterfaceService target = AopTestUtils.getTargetObject(wx);
        ReflectionTestUtils.setField(target, "secret", "wrong-secret");
        try {
            assertThatThrownBy(wx::getAccessToken).isInstanceOf(IllegalStateException.class);
        } finally {
            ReflectionTestUtils.setField(target, "secret", secret);
        }
        // The fetched token is cached with a time to live between 7000 and 7200 seconds, and a
        // second call returns the cached value.
        String token = wx.getAccessToken();
        assertThat(token).isNotBlank().isEqualTo(redis.opsForValue().get(TOKEN_KEY));
        assertThat(redis.getExpire(TOKEN_KEY)).isBetween(7000L, 7200L);
        assertThat(wx.getAccessToken()).isEqualTo(token);

        MessageVO message = new MessageVO();
        message.setTouser(UUID.randomUUID().toString());
        message.setTemplateId("weekly-report");
        message.setData(Map.of("keyword1", new MessageItemVO("hello")));
        // The reply data is JSON text containing escaped quotes, so the match includes the
        // backslash before the quote.
        assertThat((String) wx.sendMsg(message).getData()).contains("errcode\\\": 0,");
        // The local WeChat service lists every message it received at /admin/sent. Exactly one has
        // this random receiver, and it carries the template id and the value.
        String sent = new String(new URL("http://127.0.0.1:18082/admin/sent").openStream().readAllBytes(), "UTF-8");
        assertThat(JSON.parseArray(sent, JSONObject.class)).filteredOn(m -> message.getTouser().equals(m.get("touser")))
                .singleElement().extracting(m -> m.toJSONString()).asString()
                .contains("\"template_id\":\"weekly-report\"", "\"value\":\"hello\"");
    }
}
