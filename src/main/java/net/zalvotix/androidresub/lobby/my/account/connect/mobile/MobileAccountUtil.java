/*
 * Maps the error code in a server response to the three string resources of an error dialog and
 * wraps them in an ErrorMessage. The title is always the generic one; only the body text and the
 * button label change with the code.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.text.TextUtils;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.R;

public class MobileAccountUtil {

  /**
   * Never returns null: a null response, a null status or an empty error code all yield the
   * generic text with an OK button, and so does any code not listed in the switch.
   */
  public static ErrorMessage getErrorMessageFrom(IResponseWithUser response) {
    ErrorMessage errorMessage = null;

    int titleResId = R.string.oops;
    int textResId = R.string.something_went_wrong;
    int positiveButtonTextResId = R.string.ok;
    if ((response != null) && (response.getStatus() != null) && !TextUtils
        .isEmpty(response.getStatus().getErrorCode())) {
      String errorCode = response.getStatus().getErrorCode();
      // Each case replaces the body text and, except for the two over-limit codes, the button
      // label; for example "CODEXPIRED" gives the expired-code text with a send-new-code button.
      switch (errorCode) {
        case "BADCODE":
          textResId = R.string.verification_code_is_not_valid;
          positiveButtonTextResId = R.string.try_again;
          break;
        case "CODECONFIRMED":
          textResId = R.string.your_phone_number_is_already_verified;
          positiveButtonTextResId = R.string.return_to_lobby;
          break;
        case "CODEDISABLED":
          textResId = R.string.enter_the_latest_code_from_sms;
          positiveButtonTextResId = R.string.got_it;
          break;
        case "CODEXPIRED":
          textResId = R.string.the_code_you_entered_has_expired;
          positiveButtonTextResId = R.string.send_me_new_code;
          break;
        case "BADPHONENUMBER":
          textResId = R.string.incorrect_phone_number_format;
          positiveButtonTextResId = R.string.start_over;
          break;
        case "PHONENUMBERNOTEXIST":
          textResId = R.string.this_phone_number_does_not_exist_in_our_system;
          positiveButtonTextResId = R.string.try_again;
          break;
        case "BADPASSWORD":
          textResId = R.string.phone_number_and_or_password_do_not_match;
          positiveButtonTextResId = R.string.try_again;
          break;
        case "OVER_LIMIT_USERS":
          textResId = R.string.youv_reached_maximum_of_5_users;
          break;
        case "OVER_LIMIT_DEVICES":
          textResId = R.string.youve_reached_maximum_of_5_devices;
          break;
      }
    }
    errorMessage = new ErrorMessage(titleResId, textResId, positiveButtonTextResId);
    return errorMessage;
  }
}
