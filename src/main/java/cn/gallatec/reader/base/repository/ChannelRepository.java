/*
 * Spring Data repository for Channel entities, with only the inherited operations.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Channel;
import cn.gallatec.reader.common.data.BasicRepository;

public interface ChannelRepository extends BasicRepository<Channel> {

}
