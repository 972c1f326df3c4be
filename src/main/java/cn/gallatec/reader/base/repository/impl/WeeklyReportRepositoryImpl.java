/*
 * Runs native aggregate SQL that counts rows per user over a date range and maps each result row
 * into ReportVO. Each public method builds one statement and hands it to the shared query helper.
 * The helper binds the start and end days as positional parameters 1 and 2 and applies Hibernate's
 * alias-to-bean transformer. Because of that mapping, every statement must alias its columns as
 * uid and count so they match ReportVO properties.
 */
package cn.gallatec.reader.base.repository.impl;

import cn.gallatec.reader.base.vo.ReportVO;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class WeeklyReportRepositoryImpl {

    @Autowired
    private EntityManager entityManager;

    public List<ReportVO> countRead(String startDay, String endDay) {
        StringBuilder sql = new StringBuilder();
        // BETWEEN includes both bounds, so rows at exactly the end value are counted.
        sql.append("SELECT uid as uid,COUNT(*) as count FROM user_read ")
                .append("WHERE gmt_created BETWEEN ?1 and ?2")
                .append(" group by uid");
        return query(sql.toString(), startDay, endDay);
    }

    public List<ReportVO> countPosts(String startDay, String endDay) {
        StringBuilder sql = new StringBuilder();
        // The feature column is aliased as uid so that it fills the same ReportVO field as the
        // other reports.
        sql.append("SELECT feature as uid,COUNT(*) as count FROM posts ")
                .append("WHERE gmt_created BETWEEN ?1 and ?2")
                .append(" group by feature");
        return query(sql.toString(), startDay, endDay);
    }

    public List<ReportVO> sumPlayCount(String startDay, String endDay) {
        StringBuilder sql = new StringBuilder();
        // Counts play_log rows of type 0 per read_uid rather than summing a column.
        sql.append("SELECT read_uid as uid,COUNT(*) as count FROM `play_log` ")
                .append("WHERE gmt_created BETWEEN ?1 and ?2")
                .append(" AND TYPE = 0 ")
                .append(" group by read_uid");
        return query(sql.toString(), startDay, endDay);
    }

    public List<ReportVO> sumLikeCount(String startDay, String endDay) {
        StringBuilder sql = new StringBuilder();
        // Counts like_log rows per read_uid.
        sql.append("SELECT read_uid as uid,COUNT(*) as count FROM `like_log` ")
                .append("WHERE gmt_created BETWEEN ?1 and ?2")
                .append(" group by read_uid");
        return query(sql.toString(), startDay, endDay);
    }

    public List<ReportVO> countGroupOrder(String startDay, String endDay) {
        StringBuilder sql = new StringBuilder();
        // Only group purchase orders with status 2 are counted, grouped per organizer.
        sql.append("SELECT organizer as uid,COUNT(*) as count FROM `group_purchase_order` ")
                .append("WHERE gmt_created BETWEEN ?1 and ?2")
                .append(" AND STATUS = 2 ")
                .append(" group by organizer");
        return query(sql.toString(), startDay, endDay);
    }

    private List<ReportVO> query(String sql, String startDay, String endDay) {
        Query query = this.entityManager.createNativeQuery(sql);
        query.setParameter(1, startDay);
        query.setParameter(2, endDay);
        // Unwrapping to the Hibernate query lets the transformer map each row's aliased columns
        // onto ReportVO; without it, rows come back as Object arrays.
        query.unwrap(SQLQuery.class).setResultTransformer(Transformers.aliasToBean(ReportVO.class));
        return query.getResultList();
    }
}
