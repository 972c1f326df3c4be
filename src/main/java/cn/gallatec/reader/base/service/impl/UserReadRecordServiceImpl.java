package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.repository.UserTaskRecordRepository;
import cn.gallatec.reader.base.service.UserReadRecordService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.common.result.ApiResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserReadRecordServiceImpl implements UserReadRecordService {

    private static final Logger log = LoggerFactory.getLogger(UserReadRecordServiceImpl.class);

    @Autowired
    UserTaskRecordRepository userTaskRecordRepository;

    @Override
    public ApiResult<Long> getSumByToday(String uid) {
        String today= TimeUtil.getDateStr();
        Long count=userTaskRecordRepository.getSumByToday(uid,today);
        if(count ==null){
            count=0L;
        }
        return ApiResult.ok(count);
    }
}
