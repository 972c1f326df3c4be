/*
 * Bundles a favorites entry with a read record, a user and two nullable flags; Lombok supplies the
 * accessors.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Favorites;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;

@Data
public class FavoritesVO implements Serializable {
    private Favorites favorites;
    private UserRead userRead;
    private User user;
    // 是否点赞过
    private Boolean isLike;
    // 是否已关注
    private Boolean isFans;
}
