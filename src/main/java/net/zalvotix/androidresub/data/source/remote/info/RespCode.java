/*
 * Enum of named operations, each tied to a fixed integer code. Api.logServerConnection takes one
 * of these to say which call failed. The code is fixed per constant, and the enum adds no lookup
 * from a code back to its constant.
 */
package net.zalvotix.androidresub.data.source.remote.info;

public enum RespCode {
    INITIALIZE(101),
    SPIN_DATA(102),
    UPDATED_VALUES(103),
    POPUP_CLICKED(104),
    LOG_TRANSITION(105),
    INAPPANDROID(106),
    INAPPANDROID_GET_PURCHASES(107),
    LOG(108),
    GAME_DATA(109),
    PROMO_CODE(110),
    CHANGE_SETTINGS(111),
    SCRATCH_GET_NEXT(112),
    SCRATCH_COMPLETE(113),
    CLAIM_HOURLY_BONUS(114),
    AUDIT_EVENT(115),
    CONTEST_GET_ENTRIES(115),
    SOCIAL(119),
    SET_FRIENDS(120),
    SET_FACEBOOK_ID(121),
    BAD_VERSION(122),
    ALL_OTHER(150),
    TRANSACTIONS(151),
    GIFT_ALL(152),
    LEADER_BOARD(153),
    FEEDBACK_BUTTON_PRESSED(154),
    PROCESS_REFUND(155),
    FEEDBACK(156),
    FULFILL(157),
    GIFT_FRIEND(158),
    REDEEM_GIFTS(159),
    DOWNLOAD_AT_APP_LAUNCH(201),
    DOWNLOAD_SLOT_MACHINE_ZIP(202),
    DOWNLOAD_SCRATCH_ITEMS(203),
    DOWNLOAD_ENTRIES_SCREEN(204),
    DOWNLOAD_POPUP(205);


    /**
     * Set once by the constructor and never changed, so getCode and toString always agree.
     */
    private final int code;

    RespCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives the number, not the constant name, so string concatenation prints it too, for example
     * "102" for SPIN_DATA.
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
