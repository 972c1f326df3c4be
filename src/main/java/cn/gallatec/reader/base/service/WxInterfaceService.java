/*
 * Declares the outbound WeChat calls: sending template messages, obtaining the access token, and
 * checking audio or text content for risk, each reporting its result in its own way.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.vo.MessageVO;
import cn.gallatec.reader.common.result.ApiResult;

public interface WxInterfaceService {
    /**
     * 发送消息
     * @param messageVO
     */
    ApiResult sendMsg(MessageVO messageVO);

    /**
     * 获取access token
     * @return
     */
    String getAccessToken();
    /**
     * 语音风险检查
     */
    String audioRiskyCheck(String audioUrl);

    /**
     * 文字内容风险检查
     */
    boolean msgRiskyCheck(String content);

}
