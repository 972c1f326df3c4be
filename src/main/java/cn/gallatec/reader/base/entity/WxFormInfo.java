/*
 * JPA entity for table wx_form_info, storing a form id with its uid, open id, a feature value, a
 * source type and a target id.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.WxFormTypeEnum;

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
 * 微信 formId
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "wx_form_info")
public class WxFormInfo implements Serializable {

    /**
     * No generator, so the id is set before saving.
     */
    @Id
    private Long id;

    private String uid;

    @Column(name = "form_id")
    private String formId;

    @Column(name = "open_id")
    private String openId;

    /**
     * 周数等特征值
     */
    private String feature;

    /**
     * Stored by ordinal; SIGN_IN, the only constant, is 0.
     */
    @Enumerated(EnumType.ORDINAL)
    private WxFormTypeEnum type;

    @Column(name = "target_id")
    private Long targetId;
}
