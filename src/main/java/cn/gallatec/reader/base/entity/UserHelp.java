/*
 * JPA entity for table user_help linking a helping uid to the helped uid, with a status and
 * creation time; Hibernate writes only non-null columns on insert and only changed columns on
 * update.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.HelpStatusEnum;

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
 * 好友助力
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_help")
public class UserHelp implements Serializable {

    @Id
    private Long id;

    /**
     * 助力人
     */
    private String uid;

    /**
     * 被助力人 (推荐人)
     */
    @Column(name = "help_uid")
    private String helpUid;

    /**
     * Stored as the ordinal, UNDERWAY=0 and FINISHED=1, so reordering the enum changes what
     * existing rows mean.
     */
    @Enumerated(EnumType.ORDINAL)
    private HelpStatusEnum status;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
