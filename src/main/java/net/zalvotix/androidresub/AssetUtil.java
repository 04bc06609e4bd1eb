package net.zalvotix.androidresub;

import net.zalvotix.androidresub.http.Client;

/**
 * Image URLs of the My Account boards and the avatar names, all served from the content
 * endpoint. The board names are the keys of the graphic asset list (MyAccountAssetsModel).
 */
public final class AssetUtil {

    private static final String MY_ACCOUNT_FOLDER = "my_account/";
    private static final String AVATARS_FOLDER = "avatars/";
    private static final int AVATARS_COUNT = 20;

    private static String myAccount(String name) {
        return Client.getImageURL(MY_ACCOUNT_FOLDER + name);
    }

    public static String getPaypalEnter() {
        return myAccount("paypal_enter");
    }

    public static String getPaypalSaved() {
        return myAccount("paypal_saved");
    }

    public static String getNotificationsOn() {
        return myAccount("notifications_on");
    }

    public static String getTurnOnNotifications2Time() {
        return myAccount("turn_on_notifications_2_time");
    }

    public static String getChooseAvatar() {
        return myAccount("choose_avatar");
    }

    public static String getLoggedInMobile() {
        return myAccount("logged_in_mobile");
    }

    public static String getLoggedInFb() {
        return myAccount("logged_in_fb");
    }

    public static String getSignUpLogin() {
        return myAccount("sign_up_login");
    }

    public static String getCompleteProfileMobile() {
        return myAccount("complete_profile_mobile");
    }

    public static String getCompleteProfileFb() {
        return myAccount("complete_profile_fb");
    }

    public static String getPlayerProfileCompleted() {
        return myAccount("player_profile_completed");
    }

    public static String getCompletePlayerProfileFirstTime() {
        return myAccount("complete_player_profile_first_time");
    }

    public static String getCompletePlayerProfile2Time() {
        return myAccount("complete_player_profile_2_time");
    }

    /**
     * Avatar names as the avatar picker shows and sets them ("avatars/1" is the default avatar).
     */
    public static String[] getAvatars() {
        String[] avatars = new String[AVATARS_COUNT];
        for (int i = 0; i < AVATARS_COUNT; i++) {
            avatars[i] = AVATARS_FOLDER + (i + 1);
        }
        return avatars;
    }

    private AssetUtil() {
    }
}
