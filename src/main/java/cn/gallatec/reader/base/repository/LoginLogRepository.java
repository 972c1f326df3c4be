package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.LoginLog;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * @description 登录记录数据库操作类
 */
public interface LoginLogRepository  extends BasicRepository<LoginLog>{
    /**
     * 根据用户ID和日期获取记录
     * @param uid
     * @param loginDay
     * @return LoginLog
     */
    LoginLog findByUidAndLoginDay(String uid,String loginDay);

    /**
     * 根据日期获取活跃用户数量
     * @param loginDay
     * @return Long
     */
    Long countByLoginDay(String loginDay);

    /**
     * 根据日期起始，获取日留存的登录记录
     * @param uid
     * @param loginDay
     * @return
     */
    List<LoginLog> findByUidAndLoginDayGreaterThanEqualOrderByLoginDay(String uid,String loginDay);

    /**
     * 根据起始日期获取数量
     * @param startDay
     * @param endDay
     * @param channel
     * @return int
     */
    @Query(value = "select count(distinct(uid)) from login_log where login_day >=?1 and  login_day <= ?2 and channel = ?3", nativeQuery = true)
    int aliveAmount(String startDay, String endDay, String channel);

    /**
     * 获取用户数量
     * @param startDay
     * @param endDay
     * @param channel
     * @return
     */
    @Query(value = "select count(*) from (SELECT uid FROM `login_log` WHERE login_day >= ?1 AND login_day <= ?2 and channel = ?3 GROUP BY uid HAVING count(*) >= 3) as t", nativeQuery = true)
    int sevenDayVisitAmount(String startDay, String endDay, String channel);

    /**
     * 获取用户列表
     * @param startDay
     * @param endDay
     * @param channel
     * @return
     */
    @Query(value = "SELECT uid FROM `login_log` WHERE login_day >= ?1 AND login_day <= ?2 and channel = ?3 GROUP BY uid HAVING count(*) >= 3", nativeQuery = true)
    List<String> sevenDayVisitList(String startDay, String endDay, String channel);

    /**
     * 根据日期及渠道获取登录人数
     * @param loginDay
     * @param channel
     * @return int
     */
    int countByLoginDayAndChannel(String loginDay, String channel);

}
