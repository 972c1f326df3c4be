/*
 * Maps the experience table by its id alone, so Hibernate reads and writes only the key column.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 积分
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "experience")
public class Experience implements Serializable {

    @Id
    private Long id;
}
