/*
 * Runs read-only statistics queries as native SQL over sharing, group-order, auth, user, login,
 * event, fan, reading, post, reply, play and like tables. Each method builds its query on the
 * shared injected EntityManager and binds its arguments by position. It then switches Hibernate's
 * result transformer so each row comes back as a Map keyed by column alias. Most methods return
 * the rows in ApiResult.ok, or ApiResult.error(ApiCode.NOT_RESOURSE) when the list is empty; a few
 * single counts return Integer or int straight from getSingleResult. Methods share no state beyond
 * the EntityManager and need no call order. Day arguments are compared with
 * DATE_FORMAT(...,'%Y-%m-%d') output or stored day columns, so they must use that year-month-day
 * shape to match.
 */
package cn.gallatec.reader.base.repository.impl;

import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 运营数据统计
 */
@Repository
public class StatisticsRepositoryImpl {

  /**
   * Injected by Spring and used by every query method; it is the class's only state.
   */
  @Autowired
  EntityManager entityManager;

  /**
   * Returns one row per group_purchase_info row, ordered by its id, with share and click counts
   * from four slices of share_statistics for the given day; a slice with no matching row leaves
   * that pair of values null.
   */
  public ApiResult<List<Map<String, Object>>> findShareCount(String nowDay){
    // Slices a and b use share_type 0 and feed the post* aliases, c and d use share_type 1 and
    // feed the link* aliases; share_content 0 feeds the *ByGroup aliases and 1 the *ByRead
    // aliases. A product with two rows in one slice for the day appears twice in the result.
    Query nativeQuery = entityManager.createNativeQuery("select a.share_count as postCountByGroup,\n"
        + "        a.click_count as clickPostCountByGroup,\n"
        + "        b.share_count as postCountByRead,\n"
        + "        b.click_count as clickPostCountByRead,\n"
        + "        c.share_count as linkCountByGroup,\n"
        + "        c.click_count as clickLinkCountByGroup,\n"
        + "        d.share_count as linkCountByRead,\n"
        + "        d.click_count as clickLinkCountByRead,\n"
        + "        p.product_id as productId "
        + " from group_purchase_info p  \n"
        + "LEFT JOIN (select * FROM share_statistics where share_type = 0  and share_content = 0 and share_day = ?1 ) as a ON p.product_id = a.product_id\n"
        + "LEFT JOIN (select * FROM share_statistics where share_type = 0  and share_content = 1 and share_day = ?1 ) as b ON p.product_id = b.product_id\n"
        + "LEFT JOIN (select * FROM share_statistics where share_type = 1  and share_content = 0 and share_day = ?1 ) as c ON p.product_id = c.product_id\n"
        + "LEFT JOIN (select * FROM share_statistics where share_type = 1  and share_content = 1 and share_day = ?1 ) as d ON p.product_id = d.product_id\n"
        + "ORDER BY p.id ASC");
    // One binding fills all four ?1 placeholders, so every slice is limited to the same share_day.
    nativeQuery.setParameter(1, nowDay);
    // Hibernate-specific step repeated in every method: it turns each row from an Object[] into a
    // Map keyed by the SQL aliases, so callers read values by alias such as productId or
    // clickPostCountByRead. It works only when the JPA provider behind the EntityManager is
    // Hibernate.
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    // Because the query starts from group_purchase_info and only LEFT JOINs statistics, this error
    // is returned only when that table is empty, not when the day has no shares.
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Totals share_count per product for share_content 1 on the given day, adding both share types
   * together; rows carry the keys product and count.
   */
  public ApiResult<List<Map<String, Object>>> findReadAllShareCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT product_id as product, sum(share_count) as count FROM `share_statistics` where share_content = 1 and share_day = ?1 GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Same as findReadAllShareCount but for share_content 0. A product with no rows for the day is
   * simply absent, and no statistics at all gives the error result.
   */
  public ApiResult<List<Map<String, Object>>> findGroupAllShareCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT product_id as product, sum(share_count) as count FROM `share_statistics` where share_content = 0 and share_day = ?1 GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts status-2 group orders whose close_time falls on the given day, per product. The third
   * selected column has no alias, so its map key is whatever label the driver reports for that
   * expression.
   */
  public ApiResult<List<Map<String, Object>>> findNewGroupCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as newGroup, product_id as productId ,DATE_FORMAT(close_time,'%Y-%m-%d')  FROM `group_purchase_order` where `status` = 2 and DATE_FORMAT(close_time,'%Y-%m-%d') = ?1 GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Like findNewGroupCount but limited to os '0', still matching the day on close_time.
   */
  public ApiResult<List<Map<String, Object>>> findShareGroupOrder(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as shareGroup, product_id as productId FROM `group_purchase_order` where `status` = 2 and DATE_FORMAT(close_time,'%Y-%m-%d') = ?1 and os = '0' GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts status-2 os '1' orders per product, but matches the day on gmt_modified rather than
   * close_time, so the same order can be counted on a different day than in findShareGroupOrder.
   */
  public ApiResult<List<Map<String, Object>>> findBaseGroupOrder(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as baseGroup, product_id as productId FROM `group_purchase_order` where `status` = 2 and DATE_FORMAT(gmt_modified,'%Y-%m-%d') = ?1 and os = '1' GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * All-time count of status-2 group orders per product; no date parameter is bound.
   */
  public ApiResult<List<Map<String, Object>>> findAllGroupCount(){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as allGroup, product_id as productId FROM `group_purchase_order` where `status` = 2  GROUP BY product_id");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts auths created on the given day that are still unexpired at query time. Because end_time
   * is compared with NOW() and not with the day, running it again for a past day can give a
   * smaller number as those auths expire.
   */
  public ApiResult<List<Map<String, Object>>> findNewAuthCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as newAuth, product_id  as productId,DATE_FORMAT(gmt_created,'%Y-%m-%d')  FROM `auth` where  DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?1 and end_time > NOW() GROUP BY product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Groups that day's new users by source_type; the grouping column is returned under its raw
   * column name source_type.
   */
  public ApiResult<List<Map<String, Object>>> findNewUserFeatureCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT source_type,count(*) as newUser  FROM `user` where  DATE_FORMAT( gmt_created, '%Y-%m-%d' ) = ?1 GROUP BY source_type");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Without GROUP BY, count(*) always yields one row, so this returns a single map with newUser,
   * which is 0 on a day with no sign-ups, and never the error branch.
   */
  public ApiResult<List<Map<String, Object>>> findNewUserCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as newUser  FROM `user` where  DATE_FORMAT( gmt_created, '%Y-%m-%d' ) = ?1");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts auth rows with end_time in the future, per product. A user holding several such auths
   * for one product adds one per row.
   */
  public ApiResult<List<Map<String, Object>>> findAllAuthCount(){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as allAuth, product_id as productId FROM `auth` where end_time > NOW()  GROUP BY product_id");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Adds the price of each status-2 detail row whose order is status 2 with os 1, matched by the
   * detail's gmt_modified day, then divides by 100. For example, details priced 1999 and 501 give
   * 2500 / 100, i.e. 25 for that product.
   */
  public ApiResult<List<Map<String, Object>>> findIncome(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT sum( gd.price ) / 100 AS income,gd.product_id AS productId FROM group_purchase_order_detail gd, group_purchase_order o WHERE gd.order_id = o.id and o.`status` = '2' and o.os = 1 and gd.`status` = '2' AND DATE_FORMAT( gd.gmt_modified, '%Y-%m-%d' ) = ?1 GROUP BY gd.product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Sums order price rather than detail price over status-2 os '1' orders modified on the day, per
   * product, and scales it by 1/100 as findIncome does.
   */
  public ApiResult<List<Map<String, Object>>> findReward(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT sum(price) / 100 as reward, product_id as productId FROM group_purchase_order where `status` = '2' and DATE_FORMAT(gmt_modified,'%Y-%m-%d') = ?1 and os = '1' group by  product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts login_log rows for the day, not distinct uids. GROUP BY login_day under an equality
   * filter yields at most one row, so a day with no logins gives the error result.
   */
  public ApiResult<List<Map<String, Object>>> uvCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as uvCount FROM login_log where login_day = ?1 GROUP BY login_day");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts distinct uids that logged in strictly between the two days. The inner GROUP BY uid
   * leaves one row per user and the outer count(*) counts them, so the outer query always returns
   * exactly one row.
   */
  public ApiResult<List<Map<String, Object>>> uvWeekCount(String startDay, String endDay){
    // Placeholder order is reversed from the argument order: ?1 is the upper bound and ?2 the
    // lower bound, and both comparisons are strict.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as uvCount FROM ( SELECT uid as uvCount FROM login_log where login_day < ?1 and login_day> ?2 GROUP BY uid) a");
    nativeQuery.setParameter(1, endDay);
    // The lower bound is bound as startDay with a trailing space appended; auhtUVWeekCount does
    // the same.
    nativeQuery.setParameter(2, startDay + " ");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> auhtUVWeekCount(String startDay, String endDay){
    // As in uvWeekCount, ?1 is endDay; it also serves as the auth cut-off, as the day does in
    // authUVCount.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as uvCount FROM ( SELECT uid as uvCount FROM login_log l where l.login_day < ?1 and l.login_day> ?2 and l.uid in (select DISTINCT uid FROM auth where end_time > ?1) GROUP BY uid) a");
    nativeQuery.setParameter(1, endDay);
    nativeQuery.setParameter(2, startDay + " ");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts that day's login_log rows whose uid has at least one auth ending after the day. The
   * single ?1 binding serves as both the login day and the expiry cut-off.
   */
  public ApiResult<List<Map<String, Object>>> authUVCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as authUVCount FROM login_log l where l.login_day = ?1 and l.uid in (select DISTINCT uid FROM auth where end_time > ?1) GROUP BY l.login_day");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Sums the count column of user_event for the day. SUM over no rows still returns one row, so an
   * empty day yields a map whose pvCount is null, not the error result.
   */
  public ApiResult<List<Map<String, Object>>> pvCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select sum(count) as pvCount FROM user_event where happen_day = ?1");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Same sum restricted to uids holding an auth whose end_time is later than the given day. As in
   * pvCount, no matching events gives a null pvCount-style value, here under authPVCount.
   */
  public ApiResult<List<Map<String, Object>>> authPVCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select sum(count) as authPVCount FROM user_event where happen_day = ?1 and uid in (select DISTINCT uid FROM auth where end_time > ?1)");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Total rows in user, with no filter; always a single row.
   */
  public ApiResult<List<Map<String, Object>>> allUserCount(){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as userCount FROM user");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts fans with status '0' whose gmt_modified falls on the day, so a fan row updated on that
   * day is counted even if it was created earlier.
   */
  public ApiResult<List<Map<String, Object>>> newFansCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as newFans from fans where `status` = '0' and DATE_FORMAT(gmt_modified,'%Y-%m-%d') = ?1");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> allFansCount(){
    // All-time count of status-'0' fans; one row always.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allFans from fans where `status` = '0'");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts status-'0' user_read rows created on the day, grouped by grade; the grade value is
   * returned under the key productId.
   */
  public ApiResult<List<Map<String, Object>>> newReadCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as newRead, grade as productId from user_read where `status` = '0' and DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?1 GROUP BY grade");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> allReadCount(){
    // All-time version of newReadCount, again exposing grade as productId.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allRead, grade as productId from user_read where `status` = '0' GROUP BY grade");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts status-'0' posts created on the day, grouped by grade and exposed as productId,
   * mirroring newReadCount.
   */
  public ApiResult<List<Map<String, Object>>> newPostsCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as newPosts, grade as productId FROM posts where `status` = '0' and DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?1 GROUP BY grade");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Counts posts of any status created on the day per product, labelled with a title from
   * group_purchase_info. The derived table groups info rows by product_id so each product joins
   * once, and posts whose product has no info row are dropped.
   */
  public ApiResult<List<Map<String, Object>>> newPostsCountReport(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select g.title as product, count(*) as postCount FROM posts p, (select * from group_purchase_info GROUP BY product_id) g where DATE_FORMAT(p.gmt_created,'%Y-%m-%d') = ?1 and p.product_id = g.product_id GROUP BY p.product_id");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Reads the single row directly: count(*) without GROUP BY always returns one row, so no empty
   * check is needed. The value is cast to Number because the driver's numeric type may vary, then
   * narrowed with intValue.
   */
  public ApiResult<Integer> allPostsCount(){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allPosts FROM posts where `status` = '0'");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    return ApiResult.ok(((Number) ((Map<?, ?>) nativeQuery.getSingleResult()).get("allPosts")).intValue());
  }

  /**
   * Same single-row pattern as allPostsCount for status-'0' replies created on the day.
   */
  public ApiResult<Integer> newReplyCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as newReply FROM reply where `status` = '0' and DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?1");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    return ApiResult.ok(((Number) ((Map<?, ?>) nativeQuery.getSingleResult()).get("newReply")).intValue());
  }

  /**
   * One row per reply grade for replies of any status created on the day; each row holds only
   * replyCount.
   */
  public ApiResult<List<Map<String, Object>>> newReplyCountReport(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as replyCount FROM reply p where DATE_FORMAT(p.gmt_created,'%Y-%m-%d') = ?1 GROUP BY p.grade");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<Integer> allReplyCount(){
    // All-time count of status-'0' replies, read with the single-row pattern.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allReply FROM reply where `status` = '0'");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    return ApiResult.ok(((Number) ((Map<?, ?>) nativeQuery.getSingleResult()).get("allReply")).intValue());
  }

  /**
   * Returns a bare int rather than an ApiResult: that day's status-'0' play_log rows of type '0'.
   */
  public int newPlayLogCount(String nowDay){
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as newPlay FROM play_log where `status` = '0' and DATE_FORMAT(gmt_created,'%Y-%m-%d') = ?1 and type = '0' ");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    return ((Number) ((Map<?, ?>) nativeQuery.getSingleResult()).get("newPlay")).intValue();
  }

  public ApiResult<List<Map<String, Object>>> allPlayLogCount(){
    // All-time status-'0' type-'0' play_log rows, per product.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allPlay, product_id as productId FROM play_log where `status` = '0' and type = '0' GROUP BY product_id");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  /**
   * Builds a frequency table: the inner query counts each uid's login rows strictly between the
   * two days, and the outer query counts users per login-row count. For example, users with 3, 3
   * and 1 rows give {day:3, count:2} then {day:1, count:1}, sorted by day descending.
   */
  public ApiResult<List<Map<String, Object>>> loginDayCount(String startDay, String endDay){
    Query nativeQuery = entityManager.createNativeQuery("select a.count as day,count(*) as count from (SELECT count(*) as count, l.uid FROM `login_log` l where (l.login_day > ?1 and l.login_day < ?2 ) GROUP BY l.uid) a group by a. count ORDER BY a.count DESC");
    // Unlike uvWeekCount, here ?1 is the lower bound and ?2 the upper bound, matching the argument
    // order.
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> userAuthCount(){
    // Counts distinct uids with at least one unexpired auth, by grouping auth rows per uid in the
    // derived table and counting the groups; always one row.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as authCount from (select count(*) from auth where end_time > now() group by uid) auth ");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> userReadCount(String startDay, String endDay){
    // Top 10 uids by user_read rows created strictly inside the window, with the user's wechat
    // name. COLLATE sets utf8mb4_unicode_ci on the user_read side of the uid comparison with user,
    // and uids with no user row are left out by the inner join.
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as count, urd.uid, u.wechat_name as wechatName FROM user_read urd, user u where urd.uid COLLATE utf8mb4_unicode_ci = u.uid  and urd.gmt_created > ?1 and urd.gmt_created < ?2 GROUP BY uid ORDER BY count(*) DESC limit 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> userReadCountByUid(String uid){
    // Counts all user_read rows for one uid; a uid with none yields no group and so the error
    // result.
    Query nativeQuery = entityManager.createNativeQuery("SELECT count(*) as allRead,uid FROM user_read where uid = ?1 GROUP BY uid");
    nativeQuery.setParameter(1, uid);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> newPostCount(String startDay, String endDay){
    // Top 10 posters by posts created strictly inside the window whose column_id matches a
    // user_read id owned by someone else, so posts on a user's own user_read are excluded.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as count, post.uid, u.wechat_name as wechatName FROM posts post, user_read urd, user u where post.uid COLLATE utf8mb4_unicode_ci = u.uid  and  post.column_id = urd.id and post.uid != urd.uid and post.gmt_created > ?1 and post.gmt_created < ?2 GROUP BY post.uid ORDER BY count(*) DESC limit 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> postCountByUid(String uid){
    // All-time count for one uid under the same rule as newPostCount. With count(*) and no GROUP
    // BY, MySQL returns one row even when nothing matches, giving allPost 0 with a null uid
    // instead of the error result.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as allPost, post.uid FROM posts post, user_read urd where post.column_id = urd.id and post.uid != urd.uid and post.uid = ?1");
    nativeQuery.setParameter(1, uid);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> exampleCount(String startDay, String endDay){
    // Top 10 lesson_id groups by status-'0' play_log rows of type '1' inside the strict window.
    // title and productId come from a row within each lesson group.
    Query nativeQuery = entityManager.createNativeQuery("select title, product_id as productId, count(*) as count from play_log where `status` = '0' and type = '1' and gmt_created > ?1 and gmt_created < ?2 group by lesson_id order by count(*) DESC limit 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> mostPlayCount(String startDay, String endDay){
    // Top 30 user_read items by status-'0' type-'0' plays inside the strict window, grouped by
    // user_read_id. The uid and name come from the play_log and user_read rows joined to user.
    Query nativeQuery = entityManager.createNativeQuery("select p.title, p.product_id as productId, p.uid as uid, count(*) as count, u.wechat_name as wechatName from user_read ur, play_log p, user u where ur.uid COLLATE utf8mb4_unicode_ci = u.uid  and p.`status` = '0' and p.type = '0' and ur.id = p.user_read_id and p.gmt_created > ?1 and p.gmt_created < ?2 group by p.user_read_id  order by count(*) DESC limit 30");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> mostPlayReportCount(String startDay, String endDay, String productId){
    // Per-product variant of mostPlayCount limited to 10 rows. Both window bounds are inclusive
    // here, unlike the strict bounds in mostPlayCount.
    Query nativeQuery = entityManager.createNativeQuery("select p.title, p.uid as uid, count(*) as count, u.wechat_name as wechatName from user_read ur, play_log p, user u where ur.uid COLLATE utf8mb4_unicode_ci = u.uid  and p.`status` = '0' and p.type = '0' and ur.id = p.user_read_id and p.gmt_created >= ?1 and p.gmt_created <= ?2 and p.product_id = ?3 group by p.user_read_id  order by count(*) DESC limit 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.setParameter(3, productId);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public int newLikeCount(String nowDay){
    // Counts like_log rows created on the day and returns a bare int through the single-row
    // pattern.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as likeCount from like_log l where DATE_FORMAT(l.gmt_created,'%Y-%m-%d') = ?1");
    nativeQuery.setParameter(1, nowDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    return ((Number) ((Map<?, ?>) nativeQuery.getSingleResult()).get("likeCount")).intValue();
  }

  public ApiResult<List<Map<String, Object>>> mostLikeCount(){
    // Top 30 status-'0' user_read rows ranked by their stored like_amount, over all time; like_log
    // is not consulted.
    Query nativeQuery = entityManager.createNativeQuery("select urd.title, urd.product_id as productId, urd.like_amount as count, urd.uid, u.wechat_name as wechatName from user_read urd, user u where urd.uid COLLATE utf8mb4_unicode_ci = u.uid  and urd.`status` = '0' order by urd.like_amount DESC limit 30");
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> mostLikeReportCount(String startDay, String endDay, String productId){
    // Per-product variant limited to user_read rows created within the inclusive window and with
    // at least one like, top 10 by like_amount.
    Query nativeQuery = entityManager.createNativeQuery("select urd.title, urd.product_id as productId, urd.like_amount as count, urd.uid, u.wechat_name as wechatName from user_read urd, user u where urd.uid COLLATE utf8mb4_unicode_ci = u.uid  and urd.`status` = '0' and urd.gmt_created >= ?1 and urd.gmt_created <= ?2 and urd.product_id = ?3 and like_amount >0 order by urd.like_amount DESC limit 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.setParameter(3, productId);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }


  public ApiResult<List<Map<String, Object>>> newGroupByAndroidCount(String startDay, String endDay){
    // Top 10 organizers by status-'2' os '1' orders whose gmt_modified lies strictly inside the
    // window, joined to user for the wechat name.
    Query nativeQuery = entityManager.createNativeQuery("SELECT count( * ) AS count,g.organizer AS uid,u.wechat_name as wechatName FROM group_purchase_order g, user u " +
        "WHERE g.organizer COLLATE utf8mb4_unicode_ci  = u.uid AND g.`status` = '2' AND g.os = '1' AND g.gmt_modified > ?1 " +
        "AND g.gmt_modified < ?2 GROUP BY g.organizer " +
        "ORDER BY count( * ) DESC LIMIT 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> allGroupByAndroidCount(String uid){
    // All-time count of status-'2' os '1' orders for one organizer. With no GROUP BY this always
    // returns one row, with count 0 when the organizer has none.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as count, organizer as uid from group_purchase_order where `status` = '2' and os = '1' and organizer = ?1");
    nativeQuery.setParameter(1, uid);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> newGroupByIosCount(String startDay, String endDay){
    // Same ranking as newGroupByAndroidCount but for os '0' orders.
    Query nativeQuery = entityManager.createNativeQuery("SELECT count( * ) AS count,g.organizer AS uid,u.wechat_name as wechatName FROM group_purchase_order g, user u " +
        "WHERE g.organizer COLLATE utf8mb4_unicode_ci  = u.uid AND g.`status` = '2' AND g.os = '0' AND g.gmt_modified > ?1 " +
        "AND g.gmt_modified < ?2 GROUP BY g.organizer " +
        "ORDER BY count( * ) DESC LIMIT 10");
    nativeQuery.setParameter(1, startDay);
    nativeQuery.setParameter(2, endDay);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

  public ApiResult<List<Map<String, Object>>> allGroupByIosCount(String uid){
    // Same single-row count as allGroupByAndroidCount but for os '0' orders.
    Query nativeQuery = entityManager.createNativeQuery("select count(*) as count, organizer as uid from group_purchase_order where `status` = '2' and os = '0' and organizer = ?1");
    nativeQuery.setParameter(1, uid);
    nativeQuery.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
    List<Map<String, Object>> list =  nativeQuery.getResultList();
    if(null==list || list.size()<=0){
      return ApiResult.error(ApiCode.NOT_RESOURSE);
    }
    return ApiResult.ok(list);
  }

}
