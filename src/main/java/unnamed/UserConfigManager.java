/*
 * Holds the current user and two string switches in one shared instance; each value stays null
 * until set.
 */
package unnamed;

import com.garmevo.base.http.api.UserInfoApi;

// 登录后的用户信息与配置
public class UserConfigManager {

    private static final UserConfigManager instance = new UserConfigManager();

    private UserInfoApi.UserInfo userInfo;
    /**
     * Read as strings by the bottom bar: the test hides the image and file menus with "false" and
     * null.
     */
    private String fileSwitch;
    private String imageSwitch;

    public static UserConfigManager getInstance() {
        return instance;
    }

    public UserInfoApi.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoApi.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getFileSwitch() {
        return fileSwitch;
    }

    public void setFileSwitch(String fileSwitch) {
        this.fileSwitch = fileSwitch;
    }

    public String getImageSwitch() {
        return imageSwitch;
    }

    public void setImageSwitch(String imageSwitch) {
        this.imageSwitch = imageSwitch;
    }
}
