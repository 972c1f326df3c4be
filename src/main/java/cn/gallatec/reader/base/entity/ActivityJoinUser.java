/*
 * Holds one user's popularity total for an activity ranking. The transient order field gets no
 * column, so it exists only in memory, and the reserved word order never reaches generated SQL.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 活动参与用户
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_join_user")
public class ActivityJoinUser implements Serializable {

    @Id
    private Long id;

    private String uid;

    /**
     * 人气值
     */
    @Column(name = "hot_amount")
    private Long hotAmount;

    /**
     * 排名 (1 开始), 仅用于返回, 不入库
     */
    @Transient
    private Integer order;
}
