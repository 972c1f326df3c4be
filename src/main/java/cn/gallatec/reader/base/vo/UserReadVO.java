/*
 * Serializable holder pairing one UserRead with its User and per-viewer favorite, follow and like
 * flags.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;

/**
 * Unset flags are null, not false.
 */
@Data
public class UserReadVO implements Serializable {

	// 阅读配置信息
	private UserRead userRead;
	// 用户信息
	private User user;
	// 是否收藏
	private Boolean isFavorites;
	// 是否关注
	private Boolean isFans;
	// 是否点赞
	private Boolean isLike;
}
