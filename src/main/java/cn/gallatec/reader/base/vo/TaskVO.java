/*
 * Combines a task, a user-task record and a Boolean finished flag, which stays null until it is
 * set.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Task;
import cn.gallatec.reader.base.entity.UserTask;
import lombok.Data;

import java.io.Serializable;

@Data
public class TaskVO implements Serializable {
    private Task task;
    private Boolean finished;
    private UserTask userTask;
}
