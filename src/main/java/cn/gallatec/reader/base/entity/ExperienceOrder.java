/*
 * Maps a points flow row by its id and creation time.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 积分账户流水 (体验订单)
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "experience_order")
public class ExperienceOrder implements Serializable {

    @Id
    private Long id;

    /**
     * Dynamic insert leaves this column out when it is null, so an unset time falls back to
     * whatever default the database column has.
     */
    @Column(name = "gmt_created")
    private Date gmtCreated;
}
