/*
 * Maps a product with its title, price, first-purchase price, days added, channel, status and pay
 * type.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.PayTypeEnum;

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
 * 商品
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "product")
public class Product implements Serializable {

    @Id
    private Long id;

    private String title;

    private Long price;

    /**
     * A separate Long column beside price; this entity holds both values and picks neither.
     */
    @Column(name = "first_price")
    private Long firstPrice;

    @Column(name = "add_days")
    private Integer addDays;

    private String channel;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * Ordinal of PayTypeEnum, so reordering its constants changes what stored rows mean.
     */
    @Column(name = "pay_type")
    @Enumerated(EnumType.ORDINAL)
    private PayTypeEnum payType;
}
