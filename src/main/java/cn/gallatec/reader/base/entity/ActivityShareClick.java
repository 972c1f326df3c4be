/*
 * Stores a click record per uid and read id, with its creation time, in activity_share_click.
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
 * 活动分享当天首次点击
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_share_click")
public class ActivityShareClick implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "read_id")
    private Long readId;

    @Column(name = "gmt_created")
    private Date gmtCreated;
}
