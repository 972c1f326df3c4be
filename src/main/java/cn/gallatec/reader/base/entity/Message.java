/*
 * Maps a message to a user with status, type, title, content and creation and modification times.
 * userType and uids are transient request fields: JPA never reads or writes them, so they are null
 * on any loaded message.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.MsgTypeEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 消息
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "message")
public class Message implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * Ordinal of MsgTypeEnum; adding a type anywhere but at the end shifts stored values.
     */
    @Enumerated(EnumType.ORDINAL)
    private MsgTypeEnum type;

    private String content;

    private String title;

    @Column(name = "gmt_created")
    private Date gmtCreated;

    @Column(name = "gmt_modified")
    private Date gmtModified;

    /**
     * 请求参数: "0" 表示发给全部用户, 不入库
     */
    @Transient
    private String userType;

    /**
     * 请求参数: 逗号分隔的 uid, 不入库
     */
    @Transient
    private String uids;
}
