/*
 * Maps an example read offered in an activity, with the grade kept as a plain string instead of an
 * enum mapping, plus status and sort.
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
 * 活动音频
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_read")
public class ActivityRead implements Serializable {

    @Id
    private Long id;

    /**
     * Plain id column; no association is mapped, so the example is not loaded with this entity.
     */
    @Column(name = "example_id")
    private Long exampleId;

    /**
     * 年级, 存 GradeEnum 的 name()
     */
    private String grade;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private Integer sort;
}
