/*
 * Declares reading record operations: paged listings with an ordering map or with plain grade and
 * type filters, save and update variants, likes, recommendations, and single lookups. Most results
 * are wrapped in typed ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.vo.UserReadInfoVO;
import cn.gallatec.reader.base.vo.UserReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.LinkedHashMap;
import java.util.List;

public interface UserReadService {

    ApiResult<OnePage<UserReadVO>> listObj(String uid, UserRead userRead, Integer pageNum, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> orderMap);

    ApiResult<UserReadInfoVO> info(String uid, Long id, String platform);

    /**
     * Overloaded by the list below, which filters by grade, type and an orderBy string instead of
     * an example entity and an ordering map.
     */
    ApiResult<OnePage<UserRead>> list(UserRead userRead, Integer pageNum, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> orderMap);

    ApiResult<UserRead> save(UserRead userRead);

    ApiResult<Boolean> likeUserRead(String uid, Long readId, String channel);

    ApiResult<List<UserReadVO>> myRead(String uid);

    ApiResult<UserRead> update(UserRead userRead);

    ApiResult<OnePage<UserReadVO>> recommendV2(String currentUid, String channelCode, GradeEnum grade, Integer pageNo, Integer pageSize);

    ApiResult<OnePage<UserReadVO>> interestList(String uid, Integer pageNum, Integer pageSize);

    ApiResult<UserReadVO> readInfo(Long readId, String uid);

    ApiResult<UserRead> mixVideo(Long id);

    /**
     * Takes no arguments and returns a single UserRead, as image does.
     */
    ApiResult<UserRead> audio();

    ApiResult<UserRead> image();

    /**
     * A separate save path from save, with the same parameter and result types.
     */
    ApiResult<UserRead> saveDb(UserRead userRead);

    /**
     * The filters are passed as plain strings here: the day range, the score index and the
     * channel.
     */
    ApiResult readList(String day, String index, String channel);

    ApiResult<Long> checkAmount(String uid);

    /**
     * Overloads list above, filtering by grade string, type and an orderBy string with pageNo and
     * pageSize.
     */
    ApiResult<OnePage<UserRead>> list(String grade, Integer type, String orderBy, Integer pageNo, Integer pageSize);

    ApiResult<UserRead> updateType(Long id);

    ApiResult<OnePage<UserRead>> exampleList(String grade, String title, Integer pageNo, Integer pageSize);

}
