/*
 * Pairs a User with a UserHelp record in one serializable object, exposed only through plain
 * getters and setters with no checks or defaults.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserHelp;
import lombok.Data;

import java.io.Serializable;

@Data
public class UserHelpVO implements Serializable{
    private User user;
    private UserHelp userHelp;

    public User getUser() {
        return user;
    }

    public UserHelp getUserHelp() {
        return userHelp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserHelp(UserHelp userHelp) {
        this.userHelp = userHelp;
    }

}
