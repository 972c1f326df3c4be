/*
 * Declares saving and updating Fans records, plus two paged queries wrapped in ApiResult. listFans
 * filters by a Fans example and yields InterestUserVO pages, while interestList takes only a uid
 * and yields UserReadVO pages.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.vo.InterestUserVO;
import cn.gallatec.reader.base.vo.UserReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

public interface FansService {

    ApiResult<Fans> save(Fans fans);

    ApiResult<Fans> update(Fans fans);

    ApiResult<OnePage<InterestUserVO>> listFans(Fans fans, Integer pageNum, Integer pageSize);

    ApiResult<OnePage<UserReadVO>> interestList(String uid, Integer pageNum, Integer pageSize);
}
