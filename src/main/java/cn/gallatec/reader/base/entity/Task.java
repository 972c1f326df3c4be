/*
 * Maps a task with its name, award, join amount and join type, a type, a target type, status, OS
 * and sort order.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.OSTypeEnum;
import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;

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
 * 任务
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "task")
public class Task implements Serializable {

    @Id
    private Long id;

    private String name;

    private Integer award;

    @Column(name = "join_amount")
    private Integer joinAmount;

    @Column(name = "join_type")
    private Integer joinType;

    /**
     * A raw Integer, unlike targetType, which has an enum mapping.
     */
    private Integer type;

    /**
     * Ordinal of TaskTargetTypeEnum.
     */
    @Column(name = "target_type")
    @Enumerated(EnumType.ORDINAL)
    private TaskTargetTypeEnum targetType;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * Ordinal of OSTypeEnum, so the constants' declaration order is part of the stored data.
     */
    @Enumerated(EnumType.ORDINAL)
    private OSTypeEnum os;

    private Integer sort;
}
