/*
 * JPA entity for the share_statistics table, counting shares and clicks per product, share type,
 * share content and day. Both enums are stored by ordinal, so reordering or inserting constants in
 * ShareTypeEnum or ShareContentEnum changes what existing rows mean.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.ShareContentEnum;
import cn.gallatec.reader.base.enums.ShareTypeEnum;
import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * <p>
 * 分享统计表
 * </p>
 *
 */
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "share_statistics")
@Data
public class ShareStatistics implements Serializable {

    /**
     * String key with no generation strategy, so the caller assigns it.
     */
    @Id
    private String id;

    @Column(name = "product_id")
    private String productId;

    @Column(name = "share_type")
    @Enumerated(EnumType.ORDINAL)
    private ShareTypeEnum shareTypeEnum;

    @Column(name = "share_content")
    @Enumerated(EnumType.ORDINAL)
    private ShareContentEnum shareContentEnum;

    /**
     * As primitive ints, the counters default to 0 and are never null.
     */
    @Column(name = "share_count")
    private int shareCount;

    @Column(name = "click_count")
    private int clickCount;

    @Column(name = "share_day")
    private String shareDay;

}
