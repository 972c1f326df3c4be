/*
 * Maps one follow relation in which fanId follows uid, with a status, a pin flag and a
 * modification time. Both sides are plain uid strings with no mapped relation, and dynamic update
 * writes only the changed fields, so toggling status alone updates just that column.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;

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
 * 粉丝: fanId 关注了 uid
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "fans")
public class Fans implements Serializable {

    @Id
    private Long id;

    /**
     * 被关注的用户
     */
    private String uid;

    /**
     * 关注者
     */
    @Column(name = "fan_id")
    private String fanId;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * Ordinal of TopStatusEnum, kept in the is_top column.
     */
    @Column(name = "is_top")
    @Enumerated(EnumType.ORDINAL)
    private TopStatusEnum isTop;

    @Column(name = "gmt_modified")
    private Date gmtModified;
}
