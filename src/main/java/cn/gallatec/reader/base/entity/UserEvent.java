/*
 * JPA entity for table user_event, holding a uid, count, channel and day (column happen_day);
 * Hibernate inserts only non-null columns and updates only changed ones.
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
 * 用户事件 (PV)
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_event")
public class UserEvent implements Serializable {

    /**
     * No generator is declared, so the id must be set before saving.
     */
    @Id
    private Long id;

    private String uid;

    private Integer count;

    private String channel;

    /**
     * 发生日期 yyyy-MM-dd, 列 happen_day
     */
    @Column(name = "happen_day")
    private String day;
}
