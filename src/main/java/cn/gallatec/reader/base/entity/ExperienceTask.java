/*
 * Maps a main points task with its id, a status and a sort value.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 积分主任务
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "experience_task")
public class ExperienceTask implements Serializable {

    @Id
    private Long id;

    /**
     * Stored as the ordinal of BaseStatusEnum; adding a constant anywhere but at the end shifts
     * the meaning of existing rows.
     */
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private Integer sort;
}
