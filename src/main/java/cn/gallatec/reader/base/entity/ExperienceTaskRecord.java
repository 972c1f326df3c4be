/*
 * Records that a user took part in a points task on a given day, keyed by uid, day string and task
 * id.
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
 * 积分任务参与记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "experience_task_record")
public class ExperienceTaskRecord implements Serializable {

    @Id
    private Long id;

    private String uid;

    private String day;

    /**
     * Plain id column; the task row is not joined.
     */
    @Column(name = "task_id")
    private Long taskId;
}
