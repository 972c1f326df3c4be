/*
 * JPA entity for the example_statistics table, holding play, read and share counters for one
 * example, each as a daily count and a running total, tagged by day and channel, with grade stored
 * by enum name. Because of @DynamicInsert and @DynamicUpdate, Hibernate inserts only non-null
 * columns and updates only changed ones, so unset counters fall back to the database defaults.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.common.enums.GradeEnum;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * <p>
 * 例子播放统计
 * </p>
 *
 */
@Entity
@Table(name = "example_statistics")
@DynamicInsert
@DynamicUpdate
@Data
public class ExampleStatistics implements Serializable {

    /**
     * No generation strategy is declared, so the id must be assigned before persisting.
     */
    @Id
    private Long id;

    /**
     * 例子id
     */
    @Column(name = "example_id")
    private Long exampleId;

    /**
     * 例子标题
     */
    private String title;

    /**
     * 年级
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * 今日播放量
     */
    @Column(name = "today_play_amount")
    private Integer todayPlayAmount;

    /**
     * 总播放量
     */
    @Column(name = "total_play_amount")
    private Integer totalPlayAmount;

    /**
     * 今日阅读量
     */
    @Column(name = "today_read_amount")
    private Integer todayReadAmount;

    /**
     * 总阅读量
     */
    @Column(name = "total_read_amount")
    private Integer totalReadAmount;

    /**
     * 今日分享量
     */
    @Column(name = "today_share_amount")
    private Integer todayShareAmount;

    /**
     * 总分享量
     */
    @Column(name = "total_share_amount")
    private Integer totalShareAmount;

    /**
     * 日期
     */
    private String day;

    /**
     * 渠道
     */
    private String channel;

    /**
     * The creation time is not filled in by anything in this class.
     */
    @Column(name = "gmt_created")
    private Date gmtCreated;

}
