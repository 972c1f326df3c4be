/*
 * Maps a favourite: the user's uid, a target id, the kind of target and a status.
 */
package cn.gallatec.reader.base.entity;

import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.FavoritesTypeEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 收藏
 */
@Data
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "favorites")
public class Favorites implements Serializable {

    @Id
    private Long id;

    /**
     * Numeric target id whose meaning depends on favoritesType; no relation is mapped.
     */
    @Column(name = "target_code")
    private Long targetCode;

    private String uid;

    /**
     * Ordinal of FavoritesTypeEnum, so the order of its constants decides which number each kind
     * is stored as.
     */
    @Column(name = "favorites_type")
    @Enumerated(EnumType.ORDINAL)
    private FavoritesTypeEnum favoritesType;

    @Enumerated(EnumType.ORDINAL)
    private BaseStatusEnum status;
}
