/*
 * Holds recommendation tuning values: paired score, comment and like numbers, a day value and a
 * page size, all nullable Integers.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 推荐参数
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "recommend_read_param")
public class RecommendReadParam implements Serializable {

    @Id
    private Long id;

    private Integer score1;

    private Integer score2;

    private Integer comment1;

    private Integer comment2;

    private Integer like1;

    private Integer like2;

    private Integer day;

    /**
     * With dynamic insert a null page size is omitted, so the column default applies.
     */
    @Column(name = "page_size")
    private Integer pageSize;
}
