/*
 * Links a user uid to a device code through plain string columns, with its own Long id.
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
 * 用户设备
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "user_device")
public class UserDevice implements Serializable {

    @Id
    private Long id;

    private String uid;

    /**
     * The same column name appears in FirstLogin; no relation is mapped between the two.
     */
    @Column(name = "device_code")
    private String deviceCode;
}
