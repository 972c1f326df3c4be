/*
 * Maps a channel row: a numeric id, a code and a display name. Other entities here keep channel as
 * a plain string, not a reference to this id.
 */
package cn.gallatec.reader.base.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 渠道
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "channel")
public class Channel implements Serializable {

    @Id
    private Long id;

    private String code;

    private String name;
}
