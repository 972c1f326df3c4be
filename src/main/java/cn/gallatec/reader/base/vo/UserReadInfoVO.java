/*
 * Serializable holder that bundles one UserRead with its User, counts, a list of other UserReadVO
 * items and follow and like flags.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Boolean flags stay null until set.
 */
@Data
public class UserReadInfoVO implements Serializable {

	// 阅读配置信息
	private UserRead userRead;
	// 用户信息
	private User user;
	// 粉丝数量
	private Long totalFans;
	// 阅读数量
	private Long totalRead;
	// 其它阅读
	private List<UserReadVO> otherRead;
	// 阅读总量
	private Long totalPosts;
	// 是否关注
	private Boolean isFans;
	// 是否点赞
	private Boolean isLike;
}
