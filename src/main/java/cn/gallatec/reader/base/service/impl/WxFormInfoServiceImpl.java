/*
 * Keeps one form-info record per user per week, tagged with the current week number as its feature
 * string. If the user already has a record for this week, only its formId is replaced and the old
 * record is saved again. Otherwise the new record takes the user's openId and the week before it
 * is saved.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.WxFormInfo;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.repository.WxFormInfoRepository;
import cn.gallatec.reader.base.service.WxFormInfoService;
import cn.gallatec.reader.base.util.WeekUtil;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WxFormInfoServiceImpl implements WxFormInfoService {

    @Autowired
    private WxFormInfoRepository wxFormInfoRepository;
    @Autowired
    private UserRepository userRepository;
    @Override
    public ApiResult save(WxFormInfo wxFormInfo) {
        if (Objects.isNull(wxFormInfo)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // If WeekUtil.currentWeek() returns 23, the lookup and the new record both use the feature
        // "23".
        WxFormInfo oldInfo = wxFormInfoRepository.findByUidAndFeature(wxFormInfo.getUid(), WeekUtil.currentWeek()+"");
        if (Objects.isNull(oldInfo)){
            User user = userRepository.find(wxFormInfo.getUid());
           // A uid with no user is refused before anything is written.
           if (Objects.isNull(user)){
               return ApiResult.error(ApiCode.NO_UID);
           }
            wxFormInfo.setOpenId(user.getOpenId());
            wxFormInfo.setFeature(WeekUtil.currentWeek()+"");
        }else {
            oldInfo.setFormId(wxFormInfo.getFormId());
            wxFormInfo = oldInfo;
        }
        wxFormInfo = wxFormInfoRepository.save(wxFormInfo);
        return ApiResult.ok(wxFormInfo);
    }


}
