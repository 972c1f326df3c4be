/*
 * Maps a reply to a post, with content, author uid, channel, status, grade and creation time.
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
 * 回复
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "reply")
public class Reply implements Serializable {

    /**
     * A String key with no generator, unlike the Long keys of most entities here; the caller
     * supplies it.
     */
    @Id
    private String id;

    /**
     * Long column holding the Posts id; not a mapped relation.
     */
    @Column(name = "posts_id")
    private Long postsId;

    private String content;

    private String uid;

    private String channel;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
