/*
 * Holds one schedule row ready for display; most text fields carry strings already formatted by
 * ScheduleItemFactory, so the views can set them directly. Values are set once in the constructor
 * and only read afterwards.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

public class ScheduleItem {
    /**
     * Holds the finish clock time as HH:mm:ss text, not a millisecond count; startTimeInMillis
     * likewise.
     */
    private String finishTimeInMillis;
    private String startTimeInMillis;
    /**
     * Text produced by the duration format, in minutes under an hour and in whole hours otherwise.
     */
    private String durationMinutes;
    private String gameId;
    private String gameImgUrl;
    /**
     * Cash already formatted with the schedule cash string.
     */
    private String cash;
    private boolean isSelected;
    private boolean isClassic;
    private boolean isPlayable;
    /**
     * Localized label chosen from isClassic, classic or premium.
     */
    private String status;

    public ScheduleItem(String finishTimeInMillis,
                        String startTimeInMillis,
                        String durationMinutes,
                        String gameId,
                        String gameImgUrl,
                        String cash,
                        boolean isSelected,
                        boolean isClassic,
                        boolean isPlayable,
                        String status) {

        this.finishTimeInMillis = finishTimeInMillis;
        this.startTimeInMillis = startTimeInMillis;
        this.durationMinutes = durationMinutes;
        this.gameId = gameId;
        this.gameImgUrl = gameImgUrl;
        this.cash = cash;
        this.isSelected = isSelected;
        this.isClassic = isClassic;
        this.isPlayable = isPlayable;
        this.status = status;
    }

    public String getFinishTimeInMillis() {
        return finishTimeInMillis;
    }

    public String getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameImgUrl() {
        return gameImgUrl;
    }

    public String getCash() {
        return cash;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isClassic() {
        return isClassic;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public String getStatus() {
        return status;
    }
}
