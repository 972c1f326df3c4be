package cn.gallatec.reader.base.util;

public class Constants {

  public static String BIZ_CODE = "1009";

  /**
   * Order type and product id of this project at the IaaS order and membership services.
   */
  public static String ORDER_TYPE = "1";
  public static String PROJECT_PID = "1009";

  /**
   * Field name for the error code in WeChat JSON replies, read wherever a response is checked for
   * failure.
   */
  public static final String WEIXIN_ERROR_CODE_FIELD = "errcode";
  /**
   * 积分操作类型；0：系统赠送；1：通过活动获得or打赏（新用户奖励，任务，打赏）；2：兑换（抢礼品，兑换抵用券等）；3：积分退回(抢礼品退款（活动下架退款），退回礼金券)；4：每日登录
   */
  public static int INTEGRAL_OP_TYPE_SYSTEM_TASK = 0;
  public static int INTEGRAL_OP_TYPE_USER_REWARD = 1;
  public static int INTEGRAL_OP_TYPE_PRIZE = 2;
  public static int INTEGRAL_OP_TYPE_GROUP = 3;
  public static int INTEGRAL_OP_TYPE_LOGIN = 4;

  /**
   * Direction of a points change, 0 income and 1 outlay, kept apart from the operation type codes
   * above.
   */
  public static int INTEGRAL_TYPE_INCOME = 0;
  public static int INTEGRAL_TYPE_OUTLAY = 1;

}
