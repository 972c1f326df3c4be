/*
 * Records the first login of a device by device code, day string and channel code, with no link to
 * a user.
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
 * 用户首次登录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "first_login")
public class FirstLogin implements Serializable {

    @Id
    private Long id;

    @Column(name = "device_code")
    private String deviceCode;

    private String day;

    /**
     * The column is channel_code, unlike the channel column used by most other entities here.
     */
    @Column(name = "channel_code")
    private String channelCode;
}
