/*
 * Maps a post on a user read: author, the read it belongs to, text, reply and like counts, status,
 * day, example, grade, the read's author, read type, channel, pin flag, product and timestamps.
 * Counters are plain Integer columns, and dynamic update writes only changed fields, so a counter
 * change updates just that column.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;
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
 * 帖子 (评论)
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "posts")
public class Posts implements Serializable {

    @Id
    private Long id;

    /**
     * 作者
     */
    private String uid;

    /**
     * 所属 UserRead 的 id
     */
    @Column(name = "column_id")
    private String columnId;

    @Column(name = "column_names")
    private String columnNames;

    @Column(name = "detail_desc")
    private String detailDesc;

    /**
     * A stored count that JPA does not derive from Reply rows; it changes only when code sets it.
     */
    @Column(name = "reply_count")
    private Integer replyCount;

    @Column(name = "like_count")
    private Integer likeCount;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    private String day;

    @Column(name = "example_id")
    private Long exampleId;

    /**
     * Stored by GradeEnum name.
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * UserRead 作者 uid
     */
    private String feature;

    @Enumerated(EnumType.ORDINAL)
    private ReadTypeEnum type;

    private String channel;

    /**
     * Ordinal of TopStatusEnum, mapped the same way as in Fans.
     */
    @Column(name = "is_top")
    @Enumerated(EnumType.ORDINAL)
    private TopStatusEnum isTop;

    /**
     * A String, while Product's id is a Long.
     */
    @Column(name = "product_id")
    private String productId;

    @Column(name = "gmt_created")
    private Date gmtCreated;

    @Column(name = "gmt_modified")
    private Date gmtModified;
}
