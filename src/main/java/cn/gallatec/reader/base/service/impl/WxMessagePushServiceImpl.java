/*
 * Verifies WeChat server-configuration handshakes and applies asynchronous media-check results to
 * stored reads. auth hashes the sorted token, timestamp and nonce and echoes echostr only when the
 * hash equals the signature. messagePush finds the UserRead by the event's trace id, sets its
 * status from the risk flag and saves it. Every rejected or failed request returns an empty string
 * instead of throwing.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.WxMessagePushService;
import cn.gallatec.reader.base.vo.MessagePushVO;
import cn.gallatec.reader.common.utils.Encrypt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WxMessagePushServiceImpl implements WxMessagePushService {
    private static final Logger log = LoggerFactory.getLogger(WxMessagePushServiceImpl.class);
    /**
     * Shared secret that must match the one configured on the WeChat side, or no signature will
     * ever verify.
     */
    @Value("${wx.gallatec.token}")
    private String token;
    @Autowired
    private UserReadRepository userReadRepository;

    @Override
    public String auth(String signature, String timestamp, String nonce, String echostr) {
        // Any blank parameter is rejected before hashing.
        if (StringUtils.isBlank(signature) || StringUtils.isBlank(timestamp) ||
                StringUtils.isBlank(nonce) || StringUtils.isBlank(echostr)) {
            return "";
        }

        try {
            log.info("signature:{}，timestamp：{}，nonce：{}，echostr：{}", signature, timestamp, nonce, echostr);
            List<String> paramArr = new ArrayList<>();
            paramArr.add(token);
            paramArr.add(timestamp);
            paramArr.add(nonce);
            //字典排序
            Collections.sort(paramArr);

            // Joined with no separator, e.g. timestamp "123", token "abc" and nonce "xyz" sort and
            // join to "123abcxyz".
            String joinStr = StringUtils.join(paramArr, "");

            String sha1Str = Encrypt.createSHA1Sign(new String[]{joinStr});
            // The comparison is exact, so a signature differing only in letter case is rejected.
            if (!sha1Str.equals(signature)) {
                return "";
            }
            log.info("校验通过--------sha1Str:{},signature:{}", sha1Str, signature);
            // Returning echostr unchanged is what completes the handshake.
            return echostr;
        } catch (Exception e) {
            // Exceptions give the same empty result as a signature mismatch.
            log.error("微信消息推送身份验证异常：{}", e.getMessage());
            return "";
        }
    }

    /**
     * 推送消息逻辑处理
     * @param messagePushVO
     * @return
     */
    @Override
    public String messagePush(MessagePushVO messagePushVO) {
        if (Objects.isNull(messagePushVO)) {
            return "";
        }
        log.info("推送消息=MessagePushVO:{}", JSONObject.toJSONString(messagePushVO));
        try {
            // 过滤掉媒体异步审核以外的消息
            if (!"wxa_media_check".equals(messagePushVO.getEvent())) {
                return "";
            }
            String traceId = messagePushVO.getTrace_id();
            UserRead userRead = userReadRepository.findByTraceId(traceId);
            log.info("media check traceId = {} === {}", traceId, JSON.toJSONString(userRead));
            // An unknown trace id is ignored.
            if (!Objects.nonNull(userRead)) {
                return "";
            }
            // 0 安全（置为正常），其余视为风险（置为删除）
            String isRisky = messagePushVO.getIsrisky();
            // Only the exact string "0" restores the read; null or any other value deletes it.
            if ("0".equals(isRisky)) {
                userRead.setStatus(BaseStatusEnum.NORMAL);
            } else {
                userRead.setStatus(BaseStatusEnum.DEL);
            }
            userReadRepository.update(userRead);
            // "success" is returned only after the update completes.
            return "success";
        }catch (Exception e) {
            log.error("微信消息推送异常:{}", e.getMessage());
            return "";
        }
    }

}
