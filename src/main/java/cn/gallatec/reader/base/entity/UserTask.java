/*
 * JPA entity for table user_task: a user's progress on one task, with join type, task type,
 * completed amount, channel, completion date and status; Hibernate writes only non-null or changed
 * columns.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.UserTaskStatusEnum;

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
 * 用户任务 (按天)
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_task")
public class UserTask implements Serializable {

    /**
     * Assigned before saving; no generator is declared.
     */
    @Id
    private Long id;

    private String uid;

    @Column(name = "task_id")
    private Long taskId;

    @Column(name = "join_type")
    private Integer joinType;

    @Column(name = "task_type")
    private Integer taskType;

    @Column(name = "complete_amount")
    private Integer completeAmount;

    private String channel;

    @Column(name = "complete_date")
    private String completeDate;

    /**
     * Stored as the ordinal: UNFINISHED=0, FINISHED=1.
     */
    @Enumerated(EnumType.ORDINAL)
    private UserTaskStatusEnum status;
}
