package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import lombok.Data;

import java.io.Serializable;

/**
 * Counts are boxed and stay null until set; isLike is primitive, so Lombok names its accessors
 * isLike()/setLike().
 */
@Data
public class UserInfoVO implements Serializable {

	// 用户信息
	private User user;
	// 播放量
	private Long playAmount;
	// 点赞
	private Long likeAmount;
	// 粉丝
	private Long fansAmount;
	// 积分
	private Integer integralAmount;
	// 钱包
	private Long walletAmount;
	// 未完成
	private Long unfinishedAmount;
	// 已阅读
	private Long readAmount;
	// 未阅读
	private Long unreadAmount;
	// 评论
	private Long commentAmount;
	// 收藏
	private Long favoritesAmount;
	// 用户是否点赞，默认false
	private boolean isLike;
}
