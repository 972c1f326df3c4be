/*
 * JPA entity for one row of the daily_report table, holding a day's traffic, registration,
 * retention, payment, conversion and VIP figures plus a channel. Lombok @Data generates the
 * accessors, equals, hashCode and toString. Hibernate builds each INSERT from only the non-null
 * fields and each UPDATE from only the changed columns. Fields without @Column, such as day, pv
 * and channel, map to columns named after the field.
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
 * Because of DynamicInsert, null fields are left out of the INSERT, so any column defaults defined
 * in the database apply to them.
 */
@Entity
@Table(name = "daily_report")
@DynamicInsert
@DynamicUpdate
@Data
public class DailyReport implements Serializable {
  @Id
  private Long id;
  private String day;
  private Integer pv;
  private Integer uv;
  private Integer vv;
  @Column(name = "register_amount")
  private Integer registerAmount;
  @Column(name = "visit_amount")
  private Integer visitAmount;
  @Column(name = "register_percent")
  private String registerPercent;
  @Column(name = "visit_percent")
  private String visitPercent;
  @Column(name = "total_register_amount")
  private Integer totalRegisterAmount;
  @Column(name = "old_alive_amount")
  private Integer oldAliveAmount;
  @Column(name = "old_alive_percent")
  private String oldAlivePercent;
  @Column(name = "seven_alive_amount")
  private Integer sevenAliveAmount;
  @Column(name = "seven_alive_percent")
  private String sevenAlivePercent;
  @Column(name = "month_alive_amount")
  private Integer monthAliveAmount;
  @Column(name = "month_alive_percent")
  private String monthAlivePercent;
  @Column(name = "seven_visit_amount")
  private Integer sevenVisitAmount;
  @Column(name = "seven_read_amount")
  private Integer sevenReadAmount;
  private String channel;
  @Column(name = "monthly_payment")
  private Integer monthlyPayment;
  @Column(name = "quarterly_payment")
  private Integer quarterlyPayment;
  @Column(name = "yearly_payment")
  private Integer yearlyPayment;
  @Column(name = "total_payment")
  private Integer totalPayment;
  @Column(name = "consecutive_monthly")
  private Integer consecutiveMonthly;
  @Column(name = "monthly_conversion")
  private String monthlyConversion;
  @Column(name = "quarterly_conversion")
  private String quarterlyConversion;
  @Column(name = "yearly_conversion")
  private String yearlyConversion;
  @Column(name = "consecutive_conversion")
  private String consecutiveConversion;
  @Column(name = "experience_payment")
  private Integer experiencePayment;
  @Column(name = "experience_conversion")
  private String experienceConversion;
  @Column(name = "per_capita_play")
  private String perCapitaPlay;
  @Column(name = "total_conversion")
  private String totalConversion;
  @Column(name = "vip_uv")
  private Integer vipUv;
  @Column(name = "wait_vip_uv")
  private Integer waitVipUv;
  @Column(name = "vip_proportion")
  private String vipProportion;
  @Column(name = "vip_count")
  private Integer vipCount;
  @Column(name = "alive_vip_proportion")
  private String aliveVipProportion;
  @Column(name = "fealty_count")
  private Integer fealtyCount;
  @Column(name = "fealty_proportion")
  private String fealtyProportion;
  /**
   * A null gmtCreated is omitted on insert, so any database default for the column can supply the
   * timestamp.
   */
  @Column(name = "gmt_created")
  private Date gmtCreated;
  @Column(name = "gmt_modified")
  private Date gmtModified;

  /**
   * This is a boxed Integer like the other counters, so null stays distinct from zero and is
   * skipped on insert.
   */
  @Column(name = "total_first_login")
  private Integer totalFirstLogin;
}
