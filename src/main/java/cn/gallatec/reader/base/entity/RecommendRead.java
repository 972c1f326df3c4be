/*
 * Maps a recommended read with the read id, grade, status, a position and a creation time.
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
 * 推荐作品
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "recommend_read")
public class RecommendRead implements Serializable {

    @Id
    private Long id;

    /**
     * Plain id column with no mapped relation.
     */
    @Column(name = "read_id")
    private Long readId;

    /**
     * Stored by name, so only renaming GradeEnum constants affects existing rows.
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * Stored by BaseStatusEnum ordinal.
     */
    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;

    /**
     * 排序, index 是保留字, 列名需加反引号
     */
    @Column(name = "`index`")
    private Integer index;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
