/*
 * Maps a purchase order keyed by its string order id, with the buyer uid, pay status, external
 * order id, voucher amount, product, days added, price, title, channel and timestamps.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.PayStatusEnum;

import java.io.Serializable;
import java.util.Date;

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
 * 订单
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "order_info")
public class OrderInfo implements Serializable {

    /**
     * The key is a String, unlike most entities here, and has no generator, so it must be set
     * before saving.
     */
    @Id
    @Column(name = "order_id")
    private String orderId;

    private String uid;

    /**
     * Ordinal of PayStatusEnum, so the order of its constants is part of the stored data.
     */
    @Column(name = "pay_status")
    @Enumerated(EnumType.ORDINAL)
    private PayStatusEnum payStatus;

    @Column(name = "third_part_order_id")
    private String thirdPartOrderId;

    @Column(name = "voucher_amount")
    private Integer voucherAmount;

    /**
     * Plain Long product id; the Product row is not mapped as a relation.
     */
    @Column(name = "product_id")
    private Long productId;

    @Column(name = "add_days")
    private Integer addDays;

    private Long price;

    private String title;

    private String channel;

    @Column(name = "gmt_created")
    private Date gmtCreated;

    @Column(name = "gmt_modified")
    private Date gmtModified;
}
