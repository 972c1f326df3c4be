/*
 * Pairs the ranking list of ActivityUserReadVO entries with a separate UserRead for the current
 * user's own place, both handled only through plain accessors.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 活动排行榜
 */
@Data
public class ActivityRankInfoVO implements Serializable {
  private List<ActivityUserReadVO> activityUserReadList; // 排行榜数据
  /**
   * Unlike the list entries, this holds the raw entity type rather than a view object.
   */
  private UserRead myRank;

  public List<ActivityUserReadVO> getActivityUserReadList() {
    return activityUserReadList;
  }

  public UserRead getMyRank() {
    return myRank;
  }

  public void setActivityUserReadList(List<ActivityUserReadVO> activityUserReadList) {
    this.activityUserReadList = activityUserReadList;
  }

  public void setMyRank(UserRead myRank) {
    this.myRank = myRank;
  }
}
