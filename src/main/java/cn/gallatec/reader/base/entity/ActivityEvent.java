/*
 * Records one event of a user in an activity, keyed by uid, activity id, day and channel, with a
 * creation time. Dynamic insert leaves out null fields, so an unset gmtCreated is omitted from the
 * INSERT.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 活动事件
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_event")
public class ActivityEvent implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "activity_id")
    private Long activityId;

    private String day;

    private String channel;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
