/*
 * Records one like: who liked, which user read and example it concerns, the author of the liked
 * work, the read type, grade, day, channel and creation time. Author and grade are kept on the row
 * itself, so grouping by them needs no join.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.ReadTypeEnum;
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
 * 点赞记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "like_log")
public class LikeLog implements Serializable {

    @Id
    private Long id;

    /**
     * 点赞人
     */
    private String uid;

    @Column(name = "user_read_id")
    private Long userReadId;

    @Column(name = "example_id")
    private Long exampleId;

    /**
     * 作品作者
     */
    @Column(name = "read_uid")
    private String readUid;

    /**
     * Ordinal of ReadTypeEnum.
     */
    @Enumerated(EnumType.ORDINAL)
    private ReadTypeEnum type;

    /**
     * Stored by name, so renaming a GradeEnum constant leaves existing rows unreadable, while
     * reordering the constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    private String day;

    private String channel;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
