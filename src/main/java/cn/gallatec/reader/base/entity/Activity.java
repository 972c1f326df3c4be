/*
 * Maps one activity row: its type, reward figures, time window, the channels it is open to,
 * status, sort order and modification time. With @DynamicInsert and @DynamicUpdate, Hibernate
 * writes only non-null fields on insert and only changed fields on update.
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
 * 活动
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity")
public class Activity implements Serializable {

    @Id
    private Long id;

    /**
     * 活动类型 (1, 2, 3 ...)
     */
    private Integer type;

    @Column(name = "red_flower")
    private Integer redFlower;

    private Integer amount;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    /**
     * 参与渠道, 多个渠道码拼接 (LIKE %channel%)
     */
    @Column(name = "partake_channel")
    private String partakeChannel;

    /**
     * Stored by ordinal, so reordering BaseStatusEnum constants changes what existing rows mean.
     */
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private Integer sort;

    @Column(name = "gmt_modified")
    private Date gmtModified;
}
