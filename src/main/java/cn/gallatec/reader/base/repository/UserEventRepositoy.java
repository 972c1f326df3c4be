package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.UserEvent;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 用户事件（名称拼写沿用调用方的 UserEventRepositoy）。UserEvent.day 映射到列 happen_day。
 */
public interface UserEventRepositoy extends BasicRepository<UserEvent> {

    /**
     * 某天的 pv：当天所有事件 count 之和，没有事件时为 0。
     * @param day yyyy-MM-dd
     * @return int
     */
    @Query(value = "SELECT COALESCE(SUM(`count`), 0) FROM user_event WHERE happen_day = :day", nativeQuery = true)
    int pvAmount(@Param("day") String day);

    /**
     * 某天某渠道有事件的用户uid（去重）
     * @param day yyyy-MM-dd
     * @param channel
     * @return List<String>
     */
    @Query(value = "SELECT DISTINCT uid FROM user_event WHERE happen_day = :day AND channel = :channel AND uid IS NOT NULL", nativeQuery = true)
    List<String> dailyUser(@Param("day") String day, @Param("channel") String channel);
}
