package cn.gallatec.reader.base.enums;

/**
 * 收藏类型，按序号存库。Favorites.targetCode holds the id of the favourited read.
 */
public enum FavoritesTypeEnum {
    /** 朗读作品 */
    READ
}
