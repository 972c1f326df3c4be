/*
 * Records a course voucher granted to a user in an activity, with its status, the order it is tied
 * to and a price.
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
 * 活动赠课券
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_voucher")
public class ActivityVoucher implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "activity_id")
    private Long activityId;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * A String, matching the type of OrderInfo's order_id key; it is a plain column, not a mapped
     * relation.
     */
    @Column(name = "order_id")
    private String orderId;

    private Long price;
}
