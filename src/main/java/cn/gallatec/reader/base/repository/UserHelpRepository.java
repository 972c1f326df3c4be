package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserHelp;
import cn.gallatec.reader.base.enums.HelpStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

/**
 * 好友强推好助力数据表
 */
public interface UserHelpRepository extends BasicRepository<UserHelp> {
    /**
     * 根据获取助力信息
     * @return
     */
    UserHelp findByUidAndHelpUid(String uid, String helpUid);

    /**
     * 根据助力结果
     * @param helpUid
     * @param status
     * @return
     */
    List<UserHelp> findByHelpUidAndStatus(String helpUid, HelpStatusEnum status);


}
