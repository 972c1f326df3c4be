/*
 * Records vouchers tied to an order: the user, an order id string of the same type as OrderInfo's
 * key, the voucher amount and integral, and a pay status.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.PayStatusEnum;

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
 * 订单赠课券
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "order_voucher")
public class OrderVoucher implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "order_id")
    private String orderId;

    @Column(name = "voucher_amount")
    private Integer voucherAmount;

    @Column(name = "voucher_integral")
    private Integer voucherIntegral;

    /**
     * Stored as the PayStatusEnum ordinal, the same mapping OrderInfo uses, so the numbers in both
     * tables mean the same status.
     */
    @Column(name = "pay_status")
    @Enumerated(EnumType.ORDINAL)
    private PayStatusEnum payStatus;
}
