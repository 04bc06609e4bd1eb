/*
 * Describes one game entry for Jackson: combo lists, bet and line limits, identity and level,
 * unlock state, bonus and free-spin data, rent and buy IAP strings, and a nested ImageUrls block.
 * Annotated fields map their JSON keys directly. Unannotated ones, such as the has-flags, intro,
 * gameZipUrl and imageUrls, are bound by Jackson's bean naming from their setters. Keys that match
 * nothing are collected in additionalProperties and written back out. Game and ImageUrls implement
 * Serializable, so instances can also go through Java serialization.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Game implements Serializable {
    /**
     * Starts as an empty list, so a response without comboList yields an empty list rather than
     * null. An explicit JSON null still replaces it with null. comboPays and freespins behave the
     * same way.
     */
    @JsonProperty("comboList")
    private List<String> comboList = new ArrayList<String>();
    @JsonProperty("comboPays")
    private List<Integer> comboPays = new ArrayList<Integer>();
    /**
     * A boxed Integer, so a missing maxBet or maxLines stays null and is then omitted on
     * serialization. level, by contrast, reads 0 when absent.
     */
    @JsonProperty("maxBet")
    private Integer maxBet;
    @JsonProperty("maxLines")
    private Integer maxLines;
    @JsonProperty("name")
    private String name;
    @JsonProperty("id")
    private String id;
    @JsonProperty("level")
    private int level;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Public and unannotated. Jackson's default visibility detects public fields, so this field
     * reads and writes a JSON key named error.
     */
    public boolean error = false;
    @JsonProperty("unlocked")
    private boolean unlocked;
    @JsonProperty("bonusGameTextColor")
    private String bonusGameTextColor;
    @JsonProperty("freespins")
    private List<Integer> freespins = new ArrayList<Integer>();
    @JsonProperty("bonusGameThreshold")
    private int bonusGameThreshold;

    /**
     * This flag and the next two have no annotations. Jackson finds them through their public
     * setters, which gives the keys hasBonus, hasFreeSpins and hasWilds.
     */
    private boolean hasBonus;

    private boolean hasFreeSpins;

    private boolean hasWilds;

    private String intro;

    /**
     * The field is named isClassic, but it and both accessors carry the name classic, so the JSON
     * key is classic.
     */
    @JsonProperty("classic")
    private boolean isClassic;

    /**
     * Its setter is package-private. Jackson's default setter visibility still lets it bind
     * imageUrls, while code outside this package can only read the value.
     */
    private Game.ImageUrls imageUrls;
    private String gameZipUrl;

    @JsonProperty("rentIAP")
    private String rentIAP;

    @JsonProperty("buyIAP")
    private String buyIAP;


    @JsonProperty("comboList")
    public List<String> getComboList() {
        return comboList;
    }

    @JsonProperty("comboList")
    public void setComboList(List<String> comboList) {
        this.comboList = comboList;
    }

    @JsonProperty("comboPays")
    public List<Integer> getComboPays() {
        return comboPays;
    }

    @JsonProperty("comboPays")
    public void setComboPays(List<Integer> comboPays) {
        this.comboPays = comboPays;
    }

    @JsonProperty("maxBet")
    public Integer getMaxBet() {
        return maxBet;
    }

    @JsonProperty("maxBet")
    public void setMaxBet(Integer maxBet) {
        this.maxBet = maxBet;
    }

    @JsonProperty("maxLines")
    public Integer getMaxLines() {
        return maxLines;
    }

    @JsonProperty("maxLines")
    public void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }

    @JsonProperty("bonusGameTextColor")
    public String getBonusGameTextColor() {
        return bonusGameTextColor;
    }

    @JsonProperty("bonusGameTextColor")
    public void setBonusGameTextColor(String bonusGameTextColor) {
        this.bonusGameTextColor = bonusGameTextColor;
    }

    @JsonProperty("freespins")
    public List<Integer> getFreespins() {
        return freespins;
    }

    @JsonProperty("freespins")
    public void setFreespins(List<Integer> freespins) {
        this.freespins = freespins;
    }

    @JsonProperty("bonusGameThreshold")
    public int getBonusGameThreshold() {
        return bonusGameThreshold;
    }

    @JsonProperty("bonusGameThreshold")
    public void setBonusGameThreshold(int bonusGameThreshold) {
        this.bonusGameThreshold = bonusGameThreshold;
    }

    @JsonProperty("unlocked")
    public boolean isUnlocked() {
        return unlocked;
    }

    @JsonProperty("unlocked")
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    /**
     * Not a bean-style getter name, so Jackson's default detection does not use it when writing.
     * The value reaches only code that calls this method.
     */
    public boolean hasBonus() {

        return hasBonus;
    }


    public void setHasBonus(boolean hasBonus) {

        this.hasBonus = hasBonus;
    }


    /**
     * A bean-style is-getter for hasFreeSpins, so unlike hasBonus this flag is written on
     * serialization.
     */
    public boolean isHasFreeSpins() {

        return hasFreeSpins;
    }


    public void setHasFreeSpins(boolean hasFreeSpins) {

        this.hasFreeSpins = hasFreeSpins;
    }


    public boolean isHasWilds() {

        return hasWilds;
    }


    public void setHasWilds(boolean hasWilds) {

        this.hasWilds = hasWilds;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @JsonProperty("classic")
    public boolean isClassic() {
        return isClassic;
    }

    @JsonProperty("classic")
    public void setClassic(boolean classic) {
        isClassic = classic;
    }


    public ImageUrls getImageUrls() {
        return imageUrls;
    }


    void setImageUrls(ImageUrls imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getGameZipUrl() {
        return gameZipUrl;
    }

    public void setGameZipUrl(String gameZipUrl) {
        this.gameZipUrl = gameZipUrl;
    }

    @JsonProperty("rentIAP")
    public String getRentIAP() {
        return rentIAP;
    }

    @JsonProperty("rentIAP")
    public void setRentIAP(String rentIAP) {
        this.rentIAP = rentIAP;
    }

    @JsonProperty("buyIAP")
    public String getBuyIAP() {
        return buyIAP;
    }

    @JsonProperty("buyIAP")
    public void setBuyIAP(String buyIAP) {
        this.buyIAP = buyIAP;
    }

    /**
     * A static nested class, so it can be built without a Game. It has no Jackson annotations, so
     * its properties use their bean names. Without ignoreUnknown, an unexpected key inside
     * imageUrls makes deserialization fail under Jackson's default settings.
     */
    public static class ImageUrls implements Serializable {
        private String mainIcon;
        private String loadingImage;
        private String wallImage1;
        private String wallImage2;
        /**
         * Starts empty, so getAnimatedIconImages returns an empty list rather than null until it
         * is set. The setter replaces the list instead of copying into it.
         */
        private ArrayList<String> animatedIconImages = new ArrayList<String>();


        public String getMainIcon() {
            return mainIcon;
        }

        public void setMainIcon(String mainIcon) {
            this.mainIcon = mainIcon;
        }

        public String getLoadingImage() {
            return loadingImage;
        }

        public void setLoadingImage(String loadingImage) {
            this.loadingImage = loadingImage;
        }

        public String getWallImage1() {
            return wallImage1;
        }

        public void setWallImage1(String wallImage) {
            this.wallImage1 = wallImage;
        }

        public String getWallImage2() {
            return wallImage2;
        }

        public void setWallImage2(String wallImage) {
            this.wallImage2 = wallImage;
        }

        public ArrayList<String> getAnimatedIconImages() {
            return animatedIconImages;
        }

        public void setAnimatedIconImages(ArrayList<String> animatedIconImages) {
            this.animatedIconImages = animatedIconImages;
        }

    }
}
