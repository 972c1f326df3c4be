/*
 * Follow relations are stored as rows pairing uid, the followed user, with fanId, the follower;
 * the existing count javadocs use this reading. Most finders also filter by BaseStatusEnum, so
 * only rows in the requested status count. updateUid moves follower ids from one uid to another.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Fans;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 粉丝
 */
public interface FansRepository extends BasicRepository<Fans> {

	/**
	 * Single-result derived query, which returns null when the pair has no row.
	 */
	Fans findByUidAndFanId(String uid, String fanId);

	List<Fans> findByFanId(String fanId);

	List<Fans> findByFanIdAndStatus(String fanId, BaseStatusEnum status);

	/**
	 * 查询用户中是否有某些是别人的粉丝
	 * @param uid
	 * @param fanIds
	 * @param status
	 * @return
	 */
	List<Fans> findByUidAndFanIdInAndStatus(String uid, List<String> fanIds, BaseStatusEnum status);

	Fans findByUidAndFanIdAndStatus(String uid, String fanId, BaseStatusEnum status);

	/**
	 * 获取用户关注了别人的数量
	 * @param fanId
	 * @return
	 */
	Long countByFanIdAndStatus(String fanId, BaseStatusEnum status);

	/**
	 * 获取自己的粉丝数量
	 * @param uid
	 * @return
	 */
	Long countByUidAndStatus(String uid, BaseStatusEnum status);

	Fans findByUid(String uid);

	/**
	 * 查询某些用户中是否有关注过某人
	 * @param uids
	 * @param fanId
	 * @param status
	 * @return
	 */
	List<Fans> findByUidInAndFanIdAndStatus(List<String> uids, String fanId, BaseStatusEnum status);

    /**
     * Bulk JPQL update that rewrites every fanId equal to uid and returns the number of rows
     * changed. Rows where uid is the followed user are untouched, and Fans entities already loaded
     * are not refreshed.
     */
    @Modifying
    @Query("UPDATE Fans p SET p.fanId = :newUid WHERE p.fanId = :uid")
    int updateUid(String newUid, String uid);
}
