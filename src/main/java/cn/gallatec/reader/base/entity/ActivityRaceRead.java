/*
 * Maps a race entry of an activity to its activity id, with a status and a sort value.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;

import java.io.Serializable;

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
 * 活动赛事
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_race_read")
public class ActivityRaceRead implements Serializable {

    @Id
    private Long id;

    @Column(name = "activity_id")
    private Long activityId;

    /**
     * Ordinal mapping: the column holds the constant's position in BaseStatusEnum, so inserting or
     * reordering constants remaps stored rows.
     */
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private Integer sort;
}
