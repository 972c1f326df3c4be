package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 朗读作品（user_read）。
 * <p>
 * Native SQL compares ordinals: status 0 = NORMAL; type 0 = READ, 1 = EXAMPLE, 2 = OTHER, 3 = EXCELLENT
 * (users' own works are READ and EXCELLENT). `day` is a 'yyyy-MM-dd' string and day ranges include
 * both ends.
 */
public interface UserReadRepository extends BasicRepository<UserRead> {

    /**
     * 按内容审核的 traceId 获取作品；无则 null。
     * @param traceId
     * @return UserRead
     */
    UserRead findByTraceId(String traceId);

    /**
     * 获取某类型的所有作品
     * @param type
     * @return List<UserRead>
     */
    List<UserRead> findByType(ReadTypeEnum type);

    /**
     * 获取某天某渠道某类型的作品
     * @param day
     * @param channel
     * @param type
     * @return List<UserRead>
     */
    List<UserRead> findByDayAndChannelAndType(String day, String channel, ReadTypeEnum type);

    /**
     * 统计用户处于给定状态之一的作品数
     * @param uid
     * @param statuses
     * @return Long
     */
    Long countByUidAndStatusIn(String uid, List<BaseStatusEnum> statuses);

    /**
     * 统计一组用户的正常作品数（与 findMasterUserRead 条件一致）；空列表得 0。
     * @param uids
     * @return long
     */
    @Query("SELECT COUNT(u) FROM UserRead u WHERE u.uid IN (:uids) "
            + "AND u.status = cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL")
    long countByUidInAndStatus(@Param("uids") List<String> uids);

    /**
     * 某例题的正常跟读数（非例题作品中 exampleId 等于该值的条数）；exampleId 为 null 时为 0。
     * @param exampleId
     * @return Long
     */
    @Query("SELECT COUNT(u) FROM UserRead u WHERE u.exampleId = :exampleId "
            + "AND u.status = cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL "
            + "AND u.type <> cn.gallatec.reader.base.enums.ReadTypeEnum.EXAMPLE")
    Long getUserReadByExampleId(@Param("exampleId") Long exampleId);

    /**
     * 评论数加1；返回修改的行数。
     * @param id
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE UserRead u SET u.commentAmount = COALESCE(u.commentAmount, 0) + 1 WHERE u.id = :id")
    int addCommentCount(@Param("id") Long id);

    /**
     * 点赞数加1；返回修改的行数（id 为 null 或不存在时为 0）。
     * @param id
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE UserRead u SET u.likeAmount = COALESCE(u.likeAmount, 0) + 1 WHERE u.id = :id")
    int addLikeCount(@Param("id") Long id);

    /**
     * 把 uid 的所有作品改到 newUid 名下；返回修改的行数。
     * @param uid 原用户
     * @param newUid 新用户
     * @return int
     */
    @Modifying
    @Transactional
    @Query("UPDATE UserRead u SET u.uid = :newUid WHERE u.uid = :uid")
    int updateUid(@Param("uid") String uid, @Param("newUid") String newUid);

    /**
     * 某段时间某渠道有朗读（READ/EXCELLENT）的用户数（去重）
     * @param startDay
     * @param endDay
     * @param channel
     * @return int
     */
    @Query(value = "SELECT COUNT(DISTINCT uid) FROM user_read WHERE `day` >= :startDay AND `day` <= :endDay "
            + "AND channel = :channel AND `type` IN (0, 3)", nativeQuery = true)
    int sevenDayReadAmount(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);

    /**
     * 某段时间某渠道有朗读（READ/EXCELLENT）的用户uid（去重，与 sevenDayReadAmount 条件一致）
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<String>
     */
    @Query(value = "SELECT DISTINCT uid FROM user_read WHERE `day` >= :startDay AND `day` <= :endDay "
            + "AND channel = :channel AND `type` IN (0, 3) AND uid IS NOT NULL", nativeQuery = true)
    List<String> sevenDayReadList(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);

    /**
     * 某天某渠道各例题的朗读数（READ/EXCELLENT 作品按 example_id 分组）；每行为 [example_id, 数量]。
     * @param day
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT example_id, COUNT(*) FROM user_read WHERE `day` = :day AND channel = :channel "
            + "AND `type` IN (0, 3) AND example_id IS NOT NULL GROUP BY example_id", nativeQuery = true)
    List<Object[]> exampleReadAmount(@Param("day") String day, @Param("channel") String channel);

    /**
     * 某渠道各例题的累计朗读数；每行为 [example_id, 数量]。
     * @param channel
     * @return List<Object[]>
     */
    @Query(value = "SELECT example_id, COUNT(*) FROM user_read WHERE channel = :channel "
            + "AND `type` IN (0, 3) AND example_id IS NOT NULL GROUP BY example_id", nativeQuery = true)
    List<Object[]> exampleAllReadAmount(@Param("channel") String channel);

    /**
     * 某段时间某渠道某类型（ReadTypeEnum 序号）的作品
     * @param startDay
     * @param endDay
     * @param channel
     * @param type
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE `day` >= :startDay AND `day` <= :endDay "
            + "AND channel = :channel AND `type` = :type", nativeQuery = true)
    List<UserRead> findReadData(@Param("startDay") String startDay, @Param("endDay") String endDay,
            @Param("channel") String channel, @Param("type") int type);

    /**
     * 我的作品：用户未删除、未禁用（正常/待审核/待复核）的作品，最新的在前。
     * @param uid
     * @return List<UserRead>
     */
    @Query("SELECT u FROM UserRead u WHERE u.uid = :uid AND u.status IN ("
            + "cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL, "
            + "cn.gallatec.reader.base.enums.BaseStatusEnum.CHECK, "
            + "cn.gallatec.reader.base.enums.BaseStatusEnum.RECONFIRM) ORDER BY u.gmtCreated DESC")
    List<UserRead> findMyRead(@Param("uid") String uid);

    /**
     * 一组用户的正常作品，最新的在前，从第 start 行起取 size 行。
     * @param uids
     * @param start 行偏移
     * @param size
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE uid IN (:uids) AND `status` = 0 "
            + "ORDER BY gmt_created DESC LIMIT :start, :size", nativeQuery = true)
    List<UserRead> findMasterUserRead(@Param("uids") List<String> uids, @Param("start") Long start, @Param("size") Integer size);

    /**
     * 某段时间某渠道 60 分以下（分数为空按 0 计）的朗读（READ），分数高的在前。
     * @param startDay
     * @param endDay
     * @param channel
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE `day` >= :startDay AND `day` <= :endDay AND channel = :channel "
            + "AND `type` = 0 AND (score IS NULL OR score <= 60) ORDER BY score DESC", nativeQuery = true)
    List<UserRead> findLt60Read(@Param("startDay") String startDay, @Param("endDay") String endDay, @Param("channel") String channel);

    /**
     * 某段时间某渠道分数高于 index（如 "90"、"80"）的朗读（READ），分数高的在前。
     * @param startDay
     * @param endDay
     * @param index 分数下限（不含），数字字符串
     * @param channel
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE `day` >= :startDay AND `day` <= :endDay AND channel = :channel "
            + "AND `type` = 0 AND score > CAST(:index AS SIGNED) ORDER BY score DESC", nativeQuery = true)
    List<UserRead> findGtRead(@Param("startDay") String startDay, @Param("endDay") String endDay,
            @Param("index") String index, @Param("channel") String channel);

    /**
     * 后台列表总数：grade 为 null 时不限年级，types（ReadTypeEnum 序号）为 null 时不限类型。
     * @param grade GradeEnum 名称
     * @param types
     * @return Long
     */
    @Query(value = "SELECT COUNT(*) FROM user_read WHERE (:grade IS NULL OR grade = :grade) "
            + "AND (COALESCE(:types) IS NULL OR `type` IN (:types))", nativeQuery = true)
    Long count(@Param("grade") String grade, @Param("types") List<Long> types);

    /**
     * 后台列表：条件同 count(String, List)，分页和排序取自 page（排序属性为列名，如 gmt_created）。
     * @param grade GradeEnum 名称，可为 null
     * @param types ReadTypeEnum 序号，可为 null
     * @param page
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE (:grade IS NULL OR grade = :grade) "
            + "AND (COALESCE(:types) IS NULL OR `type` IN (:types))",
            countQuery = "SELECT COUNT(*) FROM user_read WHERE (:grade IS NULL OR grade = :grade) "
            + "AND (COALESCE(:types) IS NULL OR `type` IN (:types))",
            nativeQuery = true)
    List<UserRead> findUserReadByGradeAndTypeAndSortByPropertyByPage(@Param("grade") String grade,
            @Param("types") List<Long> types, Pageable page);

    /**
     * 后台例题总数：grade、title 为 null 时不作过滤，title 为模糊匹配。
     * @param grade GradeEnum 名称
     * @param title
     * @return long
     */
    @Query(value = "SELECT COUNT(*) FROM user_read WHERE `type` = 1 AND (:grade IS NULL OR grade = :grade) "
            + "AND (:title IS NULL OR title LIKE CONCAT('%', :title, '%'))", nativeQuery = true)
    long exampleCount(@Param("grade") String grade, @Param("title") String title);

    /**
     * 后台例题列表：条件同 exampleCount，最新的在前，从第 start 行起取 size 行。
     * @param grade
     * @param title
     * @param start 行偏移
     * @param size
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE `type` = 1 AND (:grade IS NULL OR grade = :grade) "
            + "AND (:title IS NULL OR title LIKE CONCAT('%', :title, '%')) "
            + "ORDER BY gmt_created DESC LIMIT :start, :size", nativeQuery = true)
    List<UserRead> exampleList(@Param("grade") String grade, @Param("title") String title,
            @Param("start") Long start, @Param("size") Integer size);

    /**
     * 推荐候选：某年级近 day 天内的正常 READ/EXCELLENT 作品，分数、评论数、点赞数分别落在
     * [score1, score2]、[comment1, comment2]、[like1, like2]（含端点）内；任一端点为 null 时该端不限，
     * day 为 null 时不限时间。按点赞数、评论数、分数从高到低取前 pageSize 条（pageSize 不能为 null）。
     * @return List<UserRead>
     */
    @Query(value = "SELECT * FROM user_read WHERE `status` = 0 AND `type` IN (0, 3) AND grade = :grade "
            + "AND (:score1 IS NULL OR score >= :score1) AND (:score2 IS NULL OR score <= :score2) "
            + "AND (:comment1 IS NULL OR comment_amount >= :comment1) AND (:comment2 IS NULL OR comment_amount <= :comment2) "
            + "AND (:like1 IS NULL OR like_amount >= :like1) AND (:like2 IS NULL OR like_amount <= :like2) "
            + "AND (:day IS NULL OR gmt_created >= DATE_SUB(NOW(), INTERVAL :day DAY)) "
            + "ORDER BY like_amount DESC, comment_amount DESC, score DESC, gmt_created DESC LIMIT :pageSize", nativeQuery = true)
    List<UserRead> newRecommendList(@Param("score1") Integer score1, @Param("score2") Integer score2,
            @Param("comment1") Integer comment1, @Param("comment2") Integer comment2,
            @Param("like1") Integer like1, @Param("like2") Integer like2,
            @Param("grade") String grade, @Param("day") Integer day, @Param("pageSize") Integer pageSize);

    /**
     * 用户正常作品的点赞总数，没有时为 0。
     * @param uid
     * @return Long
     */
    @Query("SELECT COALESCE(SUM(u.likeAmount), 0) FROM UserRead u WHERE u.uid = :uid "
            + "AND u.status = cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL")
    Long sumLikeAmountByUid(@Param("uid") String uid);

    /**
     * 用户正常作品的播放总数，没有时为 0。
     * @param uid
     * @return Long
     */
    @Query("SELECT COALESCE(SUM(u.playAmount), 0) FROM UserRead u WHERE u.uid = :uid "
            + "AND u.status = cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL")
    Long sumPlayAmountByUid(@Param("uid") String uid);

    /**
     * 用户某状态（BaseStatusEnum 序号）的作品数
     * @param uid
     * @param status
     * @return Long
     */
    @Query(value = "SELECT COUNT(*) FROM user_read WHERE uid = :uid AND `status` = :status", nativeQuery = true)
    Long readAmountByUid(@Param("uid") String uid, @Param("status") int status);
}
