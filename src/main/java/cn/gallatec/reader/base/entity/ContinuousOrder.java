/*
 * Maps continuous_order by its id alone; since no other column is mapped, loading reads only the
 * key and saving writes only that.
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
 * 连续包月订单
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "continuous_order")
public class ContinuousOrder implements Serializable {

    @Id
    private Long id;
}
