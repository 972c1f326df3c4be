/*
 * Records a login of a user on a day, together with the login channel.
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
 * 登录记录
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "login_log")
public class LoginLog implements Serializable {

    @Id
    private Long id;

    private String uid;

    /**
     * The day is held as text here, while User.loginDay is an Integer in a different table.
     */
    @Column(name = "login_day")
    private String loginDay;

    private String channel;
}
