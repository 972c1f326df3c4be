/*
 * Records one playback by a user: a status, channel, play date as text, stop position, play type
 * and the ids of what was played, with grade, author and title kept on the row. Every reference is
 * a plain column, so no association is loaded with it.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 播放记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "play_log")
public class PlayLog implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private String channel;

    @Column(name = "play_date")
    private String playDate;

    @Column(name = "play_stop_time")
    private Integer playStopTime;

    /**
     * 播放类型, 原生 SQL 中 0 / 1
     */
    private Integer type;

    @Column(name = "course_ware_id")
    private Long courseWareId;

    @Column(name = "user_read_id")
    private Long userReadId;

    /**
     * Grade is a plain string here, while other entities map GradeEnum by name.
     */
    private String grade;

    @Column(name = "example_id")
    private Long exampleId;

    @Column(name = "read_uid")
    private String readUid;

    /**
     * A String here, though Product's id is a Long.
     */
    @Column(name = "product_id")
    private String productId;

    private String title;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
