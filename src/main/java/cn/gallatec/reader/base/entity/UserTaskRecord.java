/*
 * JPA entity for table user_task_record: one completion of a task by a user, with the award, date,
 * task and target type, target content, channel and status.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.TaskTargetTypeEnum;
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
 * 用户任务完成记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_task_record")
public class UserTaskRecord implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "task_id")
    private Long taskId;

    private Integer award;

    @Column(name = "complete_date")
    private String completeDate;

    @Column(name = "join_type")
    private Integer joinType;

    @Column(name = "task_type")
    private Integer taskType;

    /**
     * Ordinal column: COMMENT=0, GROUP=1, LIKE=2, READ=3, READ_SHARE=4, REPLY=5; new constants
     * must go at the end to keep stored rows valid.
     */
    @Column(name = "task_target_type")
    @Enumerated(EnumType.ORDINAL)
    private TaskTargetTypeEnum taskTargetType;

    @Column(name = "target_content")
    private String targetContent;

    private String channel;

    /**
     * Ordinal column: UNFINISHED=0, FINISHED=1.
     */
    @Enumerated(EnumType.ORDINAL)
    private UserTaskStatusEnum status;
}
