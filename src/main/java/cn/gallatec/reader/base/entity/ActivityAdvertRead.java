/*
 * Maps a row of activity_advert_read that links an activity to a user read by their ids. No JPA
 * relation is declared, so both are plain Long columns and nothing is fetched with them.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 活动广告
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_advert_read")
public class ActivityAdvertRead implements Serializable {

    @Id
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "user_read_id")
    private Long userReadId;
}
