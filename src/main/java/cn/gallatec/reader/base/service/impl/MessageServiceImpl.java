package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.MsgTypeEnum;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.MessageService;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.helper.SortHelper;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MessageServiceImpl implements MessageService {
    @Autowired
    private MessageRepository messageRepository;
    @Autowired
    private UserRepository userRepository;

    @Autowired
    private RedisTemplate<String,String> redisTemplate;

    @Override
    public ApiResult<OnePage<Message>> messageList(Message message, Integer pageNo, Integer pageSize) {
        long count = messageRepository.count(message);
        OnePage<Message> onePage = new OnePage<>(count, pageNo, pageSize);
        List<Message> messageList = new ArrayList<>();
        Message anunciateMsg = messageRepository.findAnunciateMsg();
        if (Objects.nonNull(anunciateMsg)) {
            String isRead = redisTemplate.opsForValue().get("cn:gallatec:reader:user_read_anunciate_msg_" + message.getUid() + anunciateMsg.getId());
            if (StringUtils.isNotBlank(isRead)) {
                anunciateMsg.setStatus(BaseStatusEnum.DISABLE);
            }
        }
        if (count == 0) {
            if (Objects.nonNull(anunciateMsg)) {
                messageList.add(anunciateMsg);
            }
            onePage.setList(messageList);
            return ApiResult.ok(onePage);
        }
        messageList = messageRepository.find(message, onePage.getStart(), onePage.getPageSize(), SortHelper.sortMap2Sort(new LinkedHashMap<String, BaseOrderEnum>() {
            {
                put("status", BaseOrderEnum.ASC);
                put("gmtCreated", BaseOrderEnum.DESC);
            }
        }));
        if (Objects.nonNull(anunciateMsg)) {
            messageList.add(0, anunciateMsg);
        }
        onePage.setList(messageList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<Boolean> updateStatus(Long msgId) {
        Message message = messageRepository.find(msgId);
        if (Objects.isNull(message)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        message.setStatus(BaseStatusEnum.DISABLE);
        messageRepository.update(message);
        return ApiResult.ok(Boolean.TRUE);
    }

    @Override
    public ApiResult<Long> unreadMsgCount(String uid) {
        Message message = new Message();
        message.setUid(uid);
        message.setStatus(BaseStatusEnum.NORMAL);
        long count = messageRepository.count(message);
        Message anunciateMsg = messageRepository.findAnunciateMsg();
        if (Objects.nonNull(anunciateMsg)) {
            String isRead = redisTemplate.opsForValue().get("cn:gallatec:reader:user_read_anunciate_msg_" + uid + anunciateMsg.getId());
            // the announcement counts as unread until the user has read it
            if (StringUtils.isBlank(isRead)) {
                count = count + 1;
            }
        }
        return ApiResult.ok(count);
    }

    @Transactional
    @Override
    public ApiResult<Boolean> updateMessageStatus(String uid) {
        Message anunciateMsg = messageRepository.findAnunciateMsg();
        if (anunciateMsg != null) {
            redisTemplate.opsForValue().set("cn:gallatec:reader:user_read_anunciate_msg_" + uid + anunciateMsg.getId(), "true");
        }
        messageRepository.updateStatus(uid, BaseStatusEnum.DISABLE);
        return ApiResult.ok();
    }

    @Override
    public ApiResult<Boolean> save(Message message) {
        List<Message> messages = new ArrayList<>();
        if (Objects.equals(message.getType(), MsgTypeEnum.ANNUNCIATE)) {
            Message m = new Message();
            m.setContent(message.getContent());
            m.setType(message.getType());
            m.setStatus(message.getStatus());
            m.setTitle(message.getTitle());
            return ApiResult.ok(messageRepository.save(m));
        }
        if (Objects.equals("0", message.getUserType())) {
            List<User> users = userRepository.findAll();
            users.stream().forEach(user -> {
                Message m = new Message();
                m.setContent(message.getContent());
                m.setType(message.getType());
                m.setStatus(message.getStatus());
                m.setUid(user.getUid());
                m.setTitle(message.getTitle());
                messages.add(m);
            });
        } else {
            List<String> uidList = Arrays.asList(message.getUids().split(","));
            uidList.stream().forEach(uid -> {
                Message m = new Message();
                m.setContent(message.getContent());
                m.setType(message.getType());
                m.setStatus(message.getStatus());
                m.setUid(uid);
                m.setTitle(message.getTitle());
                messages.add(m);
            });
        }
        return ApiResult.ok(messageRepository.save(messages));
    }

    @Override
    public ApiResult<OnePage<Message>> messageListForCms(Message message, Integer pageNo, Integer pageSize) {
        long count = messageRepository.listForCmsCount();
        OnePage<Message> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        List<Message> messageList = messageRepository.listForCms(onePage.getStart(), onePage.getPageSize());
        onePage.setList(messageList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<Message> unreadMsg(String uid) {
        List<Message> unreadList = messageRepository.findByUidAndStatusOrderByGmtCreatedDesc(uid ,BaseStatusEnum.NORMAL);
        if (CollectionUtils.isEmpty(unreadList)) {
            return ApiResult.ok();
        }
        return ApiResult.ok(unreadList.get(0));
    }

    @Override
    public ApiResult<Message> anunciateMsg() {
        Message anunciateMsg = messageRepository.findAnunciateMsg();
        return ApiResult.ok(anunciateMsg);
    }

    @Override
    public ApiResult<Boolean> read(Long msgId, String uid) {
        Message message = messageRepository.find(msgId);
        if (Objects.isNull(message)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        if (Objects.equals(message.getType(), MsgTypeEnum.ANNUNCIATE)) {
            redisTemplate.opsForValue().set("cn:gallatec:reader:user_read_anunciate_msg_" + uid + msgId, "true");
            return ApiResult.ok();
        }
        if (Objects.equals(uid, message.getUid())) {
            message.setStatus(BaseStatusEnum.DISABLE);
            messageRepository.update(message);
        }
        return ApiResult.ok();
    }
}
