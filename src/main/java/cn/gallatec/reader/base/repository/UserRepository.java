package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.enums.GradeEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 用户；主键是 uid（String），所以继承 BasicStringRepository。
 * <p>
 * 统计口径：已注册用户指绑定了手机号（mobile 非空）的用户，游客指没有手机号的用户。
 * dateStart/dateEnd 为 'yyyy-MM-dd HH:mm:ss'，与 gmt_created 比较，含首尾。
 */
public interface UserRepository extends BasicStringRepository<User> {

    /**
     * 按uid获取用户；无则 null。
     * @param uid
     * @return User
     */
    User findByUid(String uid);

    /**
     * 按uid和状态获取用户
     * @param uid
     * @param statusEnum
     * @return User
     */
    User findByUidAndStatusEnum(String uid, BaseStatusEnum statusEnum);

    /**
     * 按uid列表和状态获取用户
     * @param uids
     * @param statusEnum
     * @return List<User>
     */
    List<User> findByUidInAndStatusEnum(List<String> uids, BaseStatusEnum statusEnum);

    /**
     * 按uid列表、年级和状态获取用户
     * @param uids
     * @param grade
     * @param statusEnum
     * @return List<User>
     */
    List<User> findByUidInAndGradeAndStatusEnum(List<String> uids, GradeEnum grade, BaseStatusEnum statusEnum);

    /**
     * 按手机号和状态获取用户；单结果
     * @param mobile
     * @param statusEnum
     * @return User
     */
    User findByMobileAndStatusEnum(String mobile, BaseStatusEnum statusEnum);

    /**
     * 按微信 openId 和状态获取用户；单结果
     * @param openId
     * @param statusEnum
     * @return User
     */
    User findByOpenIdAndStatusEnum(String openId, BaseStatusEnum statusEnum);

    /**
     * 按外部 openId 和状态获取用户；单结果
     * @param extOpenId
     * @param statusEnum
     * @return User
     */
    User findByExtOpenIdAndStatusEnum(String extOpenId, BaseStatusEnum statusEnum);

    /**
     * 按外部 userId 和状态获取用户；单结果
     * @param userId
     * @param statusEnum
     * @return User
     */
    User findByUserIdAndStatusEnum(String userId, BaseStatusEnum statusEnum);

    /**
     * 时间段内某渠道新注册（有手机号）的用户数
     * @param dateStart
     * @param dateEnd
     * @param channel
     * @return int
     */
    @Query(value = "SELECT COUNT(*) FROM `user` WHERE gmt_created >= :dateStart AND gmt_created <= :dateEnd "
            + "AND channel = :channel AND mobile IS NOT NULL AND mobile <> ''", nativeQuery = true)
    int newRegisterAmount(@Param("dateStart") String dateStart, @Param("dateEnd") String dateEnd, @Param("channel") String channel);

    /**
     * 时间段内某渠道新游客（无手机号）的用户数
     * @param dateStart
     * @param dateEnd
     * @param channel
     * @return int
     */
    @Query(value = "SELECT COUNT(*) FROM `user` WHERE gmt_created >= :dateStart AND gmt_created <= :dateEnd "
            + "AND channel = :channel AND (mobile IS NULL OR mobile = '')", nativeQuery = true)
    int newVisitorAmount(@Param("dateStart") String dateStart, @Param("dateEnd") String dateEnd, @Param("channel") String channel);

    /**
     * 截至 dateEnd 某渠道的累计用户数（含游客，调用方从中减去当天新注册和新游客得到老用户量）
     * @param channel
     * @param dateEnd
     * @return int
     */
    @Query(value = "SELECT COUNT(*) FROM `user` WHERE channel = :channel AND gmt_created <= :dateEnd", nativeQuery = true)
    int totalRegisterAmount(@Param("channel") String channel, @Param("dateEnd") String dateEnd);

    /**
     * 后台用户搜索总数：wechatName 为 null 或空串时不过滤，否则模糊匹配微信名。
     * @param wechatName
     * @return long
     */
    @Query(value = "SELECT COUNT(*) FROM `user` WHERE (:wechatName IS NULL OR :wechatName = '' "
            + "OR wechat_name LIKE CONCAT('%', :wechatName, '%'))", nativeQuery = true)
    long listForSeacherCount(@Param("wechatName") String wechatName);

    /**
     * 后台用户搜索：条件同 listForSeacherCount，最新的在前，从第 start 行起取 size 行。
     * @param wechatName
     * @param start 行偏移
     * @param size
     * @return List<User>
     */
    @Query(value = "SELECT * FROM `user` WHERE (:wechatName IS NULL OR :wechatName = '' "
            + "OR wechat_name LIKE CONCAT('%', :wechatName, '%')) ORDER BY gmt_created DESC LIMIT :start, :size", nativeQuery = true)
    List<User> listForSeacher(@Param("wechatName") String wechatName, @Param("start") Long start, @Param("size") Integer size);
}
