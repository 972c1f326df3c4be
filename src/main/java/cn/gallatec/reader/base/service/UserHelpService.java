package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.UserHelp;
import cn.gallatec.reader.base.vo.UserHelpVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

/**
 * A help record links a helper uid to the uid that recommended them. Three unfinished helps grant
 * the recommender membership.
 */
public interface UserHelpService {

    /**
     * 助力
     * @param uid
     * @return
     */
    ApiResult<UserHelp> help(String uid);

    /**
     * 助力列表
     * @param uid
     * @param pageNo
     * @param pageSize
     * @return
     */
    ApiResult<OnePage<UserHelpVO>> helpList(String uid, Integer pageNo, Integer pageSize);
}
