/*
 * Groups a user entity, that user's activity join record and a follower flag into one serializable
 * result.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.ActivityJoinUser;
import cn.gallatec.reader.base.entity.User;
import lombok.Data;

import java.io.Serializable;

/**
 * 活动用户信息
 */
@Data
public class ActivityUserVO implements Serializable{
    /**
     * These fields have no access modifier, so code in the same package can read or set them
     * without the accessors.
     */
    User user;
    ActivityJoinUser activityJoinUser;
    /**
     * Boxed Boolean, so it can be null; unboxing getIsFans() into a boolean without a check would
     * throw.
     */
    Boolean isFans;

    public User getUser() {
        return user;
    }

    public ActivityJoinUser getActivityJoinUser() {
        return activityJoinUser;
    }

    public Boolean getIsFans() {
        return isFans;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setActivityJoinUser(ActivityJoinUser activityJoinUser) {
        this.activityJoinUser = activityJoinUser;
    }

    public void setIsFans(Boolean isFans) {
        this.isFans = isFans;
    }
}
