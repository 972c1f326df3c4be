package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.vo.MessagePushVO;

/**
 * 微信推送信息
 */
public interface WxMessagePushService {

    /**
     * 微信公众号服务器配置验证
     *
     * @param signature 微信加密签名
     * @param timestamp 时间戳
     * @param nonce 随机数
     * @param echostr 随机字符串
     * @return 验证信息
     */
    String auth(String signature, String timestamp, String nonce, String echostr);

    /**
     * 微信客户端接收信息/事件推送
     *
     * @return
     */
    String messagePush(MessagePushVO messagePushVO);
}
