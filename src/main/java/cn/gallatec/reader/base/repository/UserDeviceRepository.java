package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserDevice;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 用户设备；单结果查询在有多条匹配时抛异常。
 */
public interface UserDeviceRepository extends BasicRepository<UserDevice> {

    /**
     * 按设备码获取设备记录；无则 null。
     * @param deviceCode
     * @return UserDevice
     */
    UserDevice findByDeviceCode(String deviceCode);

    /**
     * 按用户获取设备记录；无则 null。
     * @param uid
     * @return UserDevice
     */
    UserDevice findByUid(String uid);
}
