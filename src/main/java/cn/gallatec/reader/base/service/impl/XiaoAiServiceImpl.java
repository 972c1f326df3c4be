package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.WxInterfaceService;
import cn.gallatec.reader.base.service.XiaoAiService;
import cn.gallatec.reader.base.vo.XiaoAiSyncReq;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Content checks through the WeChat risk checks: text at once, audio asynchronously by trace id.
 */
@Service
public class XiaoAiServiceImpl implements XiaoAiService {

    private static final Logger log = LoggerFactory.getLogger(XiaoAiServiceImpl.class);

    @Autowired
    private WxInterfaceService wxInterfaceService;

    @Autowired
    private UserReadRepository userReadRepository;

    /**
     * data.resultCode is 1 when the text passes the check, 0 when not.
     */
    @Override
    public ApiResult checkContent(Long userReadId, String content) {
        boolean pass = wxInterfaceService.msgRiskyCheck(content);
        log.info("check content of {} : {}", userReadId, pass);
        JSONObject data = new JSONObject();
        data.put("resultCode", pass ? 1 : 0);
        return ApiResult.ok(data);
    }

    /**
     * Sends the audio to the media check and keeps its trace id on the reading, where the check's
     * result finds it later.
     */
    @Override
    public ApiResult checkAudio(Long userReadId, String audioUrl) {
        UserRead userRead = userReadRepository.find(userReadId);
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        userRead.setTraceId(wxInterfaceService.audioRiskyCheck(audioUrl));
        return ApiResult.ok(userReadRepository.update(userRead));
    }

    /**
     * The reading whose trace id is the review id becomes NORMAL for result code "1", else DEL.
     */
    @Override
    public ApiResult checkNotify(XiaoAiSyncReq req) {
        UserRead userRead = userReadRepository.findByTraceId(req.getReviewId());
        if (Objects.isNull(userRead)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        userRead.setStatus("1".equals(req.getResultCode()) ? BaseStatusEnum.NORMAL : BaseStatusEnum.DEL);
        return ApiResult.ok(userReadRepository.update(userRead));
    }
}
