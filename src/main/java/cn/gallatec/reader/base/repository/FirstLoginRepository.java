package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.FirstLogin;
import cn.gallatec.reader.common.data.BasicRepository;

import org.springframework.data.jpa.repository.Query;

/**
 * 用户首次登录表
 */
public interface FirstLoginRepository extends BasicRepository<FirstLogin> {

    /**
     * 获取用户首登信息
     * @param deviceCode
     * @return
     */
    FirstLogin findByDeviceCode(String deviceCode);

    /**
     * 某天某渠道的人数
     * @param day 天
     * @param channelCode 渠道
     * @return
     */
    @Query(value = "select count(*) from first_login where day = ?1 AND channel_code = ?2", nativeQuery = true)
    Integer getUserCount(String day, String channelCode);

}
