/*
 * Holds one row of the user_read_statistics table as a JPA entity. Each row carries a day label, a
 * channel, a creation time and three parallel sets of reading counts with matching percentage
 * strings: unprefixed, seven_-prefixed and month_-prefixed columns. Lombok's @Data supplies the
 * accessors, equals, hashCode and toString, so the class holds no logic of its own and every value
 * is set from outside.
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

@Entity
@Table(name = "user_read_statistics")
@DynamicInsert
@DynamicUpdate
@Data
public class UserReadStatistics implements Serializable {

    /**
     * No generation strategy is declared, so the id must be assigned before the entity is
     * persisted.
     */
    @Id
    private Long id;

    private String day;

    @Column(name = "total_read_amount")
    private Integer totalReadAmount;

    @Column(name = "greater_than_90")
    private Integer greaterThan90;

    @Column(name = "greater_than_80")
    private Integer greaterThan80;

    @Column(name = "greater_than_70")
    private Integer greaterThan70;

    @Column(name = "greater_than_60")
    private Integer greaterThan60;

    @Column(name = "other_amount")
    private Integer otherAmount;

    /**
     * Percentages are kept as text beside the integer counts, so changing a count does not update
     * its percentage, and ordering by these columns compares strings rather than numbers.
     */
    @Column(name = "greater_than_90_percent")
    private String greaterThan90Percent;

    @Column(name = "greater_than_80_percent")
    private String greaterThan80Percent;

    @Column(name = "greater_than_70_percent")
    private String greaterThan70Percent;

    @Column(name = "greater_than_60_percent")
    private String greaterThan60Percent;

    @Column(name = "other_percent")
    private String otherPercent;

    /**
     * The seven_ set repeats the unprefixed layout column for column: a total, four greater_than
     * counts, an other count and a percent string for each.
     */
    @Column(name = "seven_total_read_amount")
    private Integer sevenTotalReadAmount;

    @Column(name = "seven_greater_than_90")
    private Integer sevenGreaterThan90;

    @Column(name = "seven_greater_than_80")
    private Integer sevenGreaterThan80;

    @Column(name = "seven_greater_than_70")
    private Integer sevenGreaterThan70;

    @Column(name = "seven_greater_than_60")
    private Integer sevenGreaterThan60;

    @Column(name = "seven_other_amount")
    private Integer sevenOtherAmount;

    @Column(name = "seven_greater_than_90_percent")
    private String sevenGreaterThan90Percent;

    @Column(name = "seven_greater_than_80_percent")
    private String sevenGreaterThan80Percent;

    @Column(name = "seven_greater_than_70_percent")
    private String sevenGreaterThan70Percent;

    @Column(name = "seven_greater_than_60_percent")
    private String sevenGreaterThan60Percent;

    @Column(name = "seven_other_percent")
    private String sevenOtherPercent;

    /**
     * The month_ set follows the same layout again.
     */
    @Column(name = "month_total_read_amount")
    private Integer monthTotalReadAmount;

    @Column(name = "month_greater_than_90")
    private Integer monthGreaterThan90;

    @Column(name = "month_greater_than_80")
    private Integer monthGreaterThan80;

    @Column(name = "month_greater_than_70")
    private Integer monthGreaterThan70;

    @Column(name = "month_greater_than_60")
    private Integer monthGreaterThan60;

    @Column(name = "month_other_amount")
    private Integer monthOtherAmount;

    @Column(name = "month_greater_than_90_percent")
    private String monthGreaterThan90Percent;

    @Column(name = "month_greater_than_80_percent")
    private String monthGreaterThan80Percent;

    @Column(name = "month_greater_than_70_percent")
    private String monthGreaterThan70Percent;

    @Column(name = "month_greater_than_60_percent")
    private String monthGreaterThan60Percent;

    @Column(name = "month_other_percent")
    private String monthOtherPercent;

    @Column(name = "gmt_created")
    private Date gmtCreated;

    private String channel;
}
