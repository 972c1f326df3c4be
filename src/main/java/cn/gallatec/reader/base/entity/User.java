/*
 * Maps a user keyed by uid, with several external id columns, mobile, channel, names, avatar,
 * gender, grade, status, referrer, login day, source type and creation time. Dynamic update writes
 * only changed fields, so editing one profile field updates just that column.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.enums.GradeEnum;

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
 * 用户
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user")
public class User implements Serializable {

    /**
     * A String key with no generator, so uid must be assigned before the user is saved.
     */
    @Id
    private String uid;

    private String eid;

    @Column(name = "open_id")
    private String openId;

    @Column(name = "union_id")
    private String unionId;

    @Column(name = "ext_open_id")
    private String extOpenId;

    private String mobile;

    private String channel;

    @Column(name = "wechat_name")
    private String wechatName;

    @Column(name = "nick_name")
    private String nickName;

    private String avatar;

    private Integer gender;

    /**
     * Grade stored by GradeEnum name.
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * The field and column are named status_enum, not status as in other entities; stored by
     * ordinal.
     */
    @Column(name = "status_enum")
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum statusEnum;

    /**
     * 推荐人 uid
     */
    @Column(name = "rec_uid")
    private String recUid;

    @Column(name = "user_id")
    private String userId;

    /**
     * An Integer here, while LoginLog.loginDay is a String.
     */
    @Column(name = "login_day")
    private Integer loginDay;

    @Column(name = "source_type")
    private String sourceType;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
