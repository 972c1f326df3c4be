/*
 * Links a user's uid to a read id for activity participation. Both are plain columns with no JPA
 * relation, so nothing is loaded alongside this row.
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
 * 音频读后的活动参与
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "activity_join_read")
public class ActivityJoinRead implements Serializable {

    @Id
    private Long id;

    private String uid;

    @Column(name = "read_id")
    private Long readId;
}
