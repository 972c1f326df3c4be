/*
 * JPA entity for one row of the user_read table, with Lombok generating its accessors, equals,
 * hashCode and toString. Columns with no @Column take their names from the field names under the
 * configured naming strategy. The @Transient fields travel with the entity but are never loaded or
 * saved.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.common.enums.GradeEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_read")
public class UserRead implements Serializable {

    /**
     * No generator is declared, so the caller must set the id before persisting.
     */
    @Id
    private Long id;

    private String uid;

    @Column(name = "example_id")
    private Long exampleId;

    @Column(name = "icon_img")
    private String iconImg;

    @Column(name = "cover_img")
    private String coverImg;

    @Column(name = " share_img")
    private String shareImg;

    private String summary;

    private String title;

    private String channel;

    @Column(name = "origin_video")
    private String originVideo;

    @Column(name = "audio_path")
    private String audioPath;

    @Column(name = "video_path")
    private String videoPath;

    @Column(name = "play_amount")
    private Long playAmount;

    @Column(name = "like_amount")
    private Long likeAmount;

    @Column(name = "comment_amount")
    private Long commentAmount;

    @Column(name = "favorites_amount")
    private Long favoritesAmount;

    private ReadTypeEnum type;

    /**
     * Stored as the constant's ordinal, so reordering BaseStatusEnum changes the meaning of
     * existing rows.
     */
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    @Column(name = "gmt_created")
    private Date gmtCreated;

    @Column(name = "gmt_modified")
    private Date gmtModified;

    @Column(name = "trace_id")
    private String traceId;

    @Column(name = "lesson_text")
    private String lessonText;
    /**
     * 年级
     */
    @Column(name = "grade")
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;
    private String day;
    private Integer score;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * Any value set here is lost once the entity is reloaded from the table.
     */
    @Transient
    private String tag;

    @Transient
    private Long readAmount;

    @Transient
    private Integer activityType;

    @Transient
    private Integer activityNumber;
    @Transient
    private String activityUrl;
    @Transient
    private Long activityId;
    @Transient
    private String activityTitle;

}
