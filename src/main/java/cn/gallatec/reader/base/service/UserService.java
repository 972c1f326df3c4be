/*
 * Declares user login, registration, binding, lookup, paging and logout. Requests arrive as
 * parameter maps, request objects or ids, and every result is wrapped in ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.vo.MobileReq;
import cn.gallatec.reader.base.vo.RegisterReq;
import cn.gallatec.reader.base.vo.UserInfoVO;
import cn.gallatec.reader.base.vo.WechartBindReq;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.Map;

public interface UserService {


    ApiResult<User> bindPhone(String uid, String mobile);

    /**
     * Takes two separate string maps: general parameters and platform parameters.
     */
    ApiResult<User> userLoginOrRegist(Map<String, String> param, Map<String, String> platParam);

    ApiResult updateUser(User param);

    ApiResult getUser(String uid);

    ApiResult<OnePage<User>> list(User user, Integer pageNum, Integer pageSize);

    ApiResult<OnePage<User>> listForCms(User user, Integer pageNum, Integer pageSize);

    ApiResult<UserInfoVO> getUserInfo(String uid, String platform);

    /**
     * The older registration form, taking a parameter map and a User; registerV2 takes a
     * RegisterReq instead.
     */
    ApiResult register(Map<String, String> param, User user);

    ApiResult registerV2(RegisterReq registerReq);

    ApiResult isLogin(String uid);

    ApiResult logOut(String uid);

    ApiResult extRegister(RegisterReq req);

    ApiResult wechartBind(WechartBindReq req);

    ApiResult mobileNoLoginOrRegister(RegisterReq req);

    /**
     * Keyed by deviceId, whereas logOut above is keyed by uid.
     */
    ApiResult logoutUser(String deviceId);

    ApiResult userIdLoginOrRegister(RegisterReq req);

    ApiResult getUserByUserId(String userId);

    ApiResult getMobile(MobileReq mobileReq);
}
