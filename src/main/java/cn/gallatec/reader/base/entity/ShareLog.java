/*
 * Records a share by a user of a read and its example, with channel, day string and creation time.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 分享记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "share_log")
public class ShareLog implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "example_id")
    private Long exampleId;

    /**
     * Plain id with no mapped relation, so JPA never cascades anything from a read to these rows.
     */
    @Column(name = "read_id")
    private Long readId;

    private String channel;

    private String day;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
