/*
 * Holds account-screen strings that Jackson binds from JSON. Each field takes the snake_case key
 * named in its @JsonProperty, so Java names can change without affecting parsing. A key missing
 * from the JSON leaves its field null.
 */
package net.zalvotix.androidresub.lobby.my.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys the model does not declare are skipped rather than failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAccountAssetsModel {

    @JsonProperty("paypal_enter")
    public String paypalEnter;

    @JsonProperty("paypal_saved")
    public String paypalSaved;

    @JsonProperty("notifications_on")
    public String notificationsOn;

    @JsonProperty("notifications")
    public String notifications;

    @JsonProperty("choose_avatar")
    public String chooseAvatar;

    @JsonProperty("logged_in_mobile")
    public String loggedInMobile;

    @JsonProperty("logged_in_fb")
    public String loggedInFb;

    @JsonProperty("sign_up_login")
    public String signUpLogin;

    @JsonProperty("panel")
    public String panel;

    @JsonProperty("complete_profile_mobile")
    public String completeProfileMobile;

    @JsonProperty("complete_profile_fb")
    public String completeProfileFb;

    @JsonProperty("player_profile_completed")
    public String playerProfileCompleted;

    @JsonProperty("complete_player_profile_first_time")
    public String completePlayerProfileFirstTime;

    @JsonProperty("complete_player_profile_2_time")
    public String completePlayerProfile2Time;

    @JsonProperty("turn_on_notifications_2_time")
    public String turnOnNotifications2Time;
}
