/*
 * Holds one named color scheme: a name, a selection flag and a set of colors stored as boxed ARGB
 * ints. Each color is written by a setter and read by a getter, with no conversion or checking.
 * Subclasses fill the colors in their constructors; any color never set reads back as null, so a
 * caller that unboxes a getter result needs it set first. Themes are Serializable, and equality
 * goes by name alone, so a restored copy equals a freshly built theme with the same name even if
 * its colors differ.
 */
package net.alvanex.lockapp.themes;

import java.io.Serializable;

public class Theme implements Serializable {

    /**
     * Every subclass repeats this value; changing it would make previously serialized themes fail
     * to read back as the same class version.
     */
    static final long serialVersionUID = -4804206421856396427L;
    /**
     * The colors are Integer rather than int so that an unset color is null instead of 0, which
     * would be a valid fully transparent black.
     */
    private Integer primaryColor;
    private Integer primaryDarkColor;
    private Integer accentColor;
    private Integer overlayColor;
    /**
     * This is the theme's identity: equals compares only this field, and no shown method changes
     * it after construction.
     */
    private String name;
    private Integer secondaryColor;
    private Integer hintColor;
    private Integer textColor;
    private Integer highlightColor;
    private Integer tintColor;
    private Integer secondaryTextColor;
    private Integer rippleColor;
    private Integer primaryLightColor;
    private Integer primaryDeepColor;
    private Integer backgroundColor;
    private Integer iconColor;
    private Integer warningColor;
    private Integer navColor;
    /**
     * Marks the selected theme; saved themes keep this field name. False unless the constructor or
     * setSelected says otherwise; teal is constructed selected.
     */
    private boolean dark;
    private Integer whiteColor;
    private Integer scrimColor;

    /**
     * Stores only the name and the selection flag; all colors stay null until the setters run.
     */
    public Theme(String name, int previewIcon, boolean selected) {
        this.name = name;
        this.dark = selected;
    }


    public void setWarningColor(Integer warningColor) {
        this.warningColor = warningColor;
    }

    public void setRippleColor(Integer rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setTintColor(Integer tintColor) {
        this.tintColor = tintColor;
    }

    public void setPrimaryColor(Integer primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setAccentColor(Integer accentColor) {
        this.accentColor = accentColor;
    }

    public void setPrimaryDarkColor(Integer primaryDarkColor) {
        this.primaryDarkColor = primaryDarkColor;
    }

    public void setSecondaryColor(Integer secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    /**
     * Writes the same flag the constructor sets, which isSelected reads back.
     */
    public void setSelected(boolean selected) {
        this.dark = selected;
    }

    public void setIconColor(Integer iconColor) {
        this.iconColor = iconColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setPrimaryDeepColor(Integer primaryDeepColor) {
        this.primaryDeepColor = primaryDeepColor;
    }

    public void setPrimaryLightColor(Integer primaryLightColor) {
        this.primaryLightColor = primaryLightColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public void setSecondaryTextColor(Integer secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
    }

    public void setHintColor(Integer hintColor) {
        this.hintColor = hintColor;
    }

    public Integer getOverlayColor() {
        return overlayColor;
    }

    public Integer getHighlightColor() {
        return highlightColor;
    }

    public Integer getWhiteColor() {
        return whiteColor;
    }

    public Integer getScrimColor() {
        return scrimColor;
    }

    public Integer getWarningColor() {
        return warningColor;
    }

    public Integer getNavColor() {
        return navColor;
    }

    @Override
    public boolean equals(Object obj) {
        // Two themes are equal when their names match, whatever their colors or selection; for
        // example, a restored "red" with selected true equals new RedTheme(). For any non-Theme
        // argument, including null, it falls back to Object identity, so the result is false.
        if (obj instanceof Theme) return name.equals(((Theme) obj).getName());
        else return super.equals(obj);
    }

    public Integer getRippleColor() {
        return rippleColor;
    }

    public String getName() {
        return name;
    }

    public Integer getTintColor() {
        return tintColor;
    }

    public Integer getPrimaryColor() {
        return primaryColor;
    }

    public Integer getAccentColor() {
        return accentColor;
    }

    public Integer getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public Integer getSecondaryColor() {
        return secondaryColor;
    }

    public Integer getIconColor() {
        return iconColor;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getPrimaryDeepColor() {
        return primaryDeepColor;
    }

    public Integer getPrimaryLightColor() {
        return primaryLightColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public Integer getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public Integer getHintColor() {
        return hintColor;
    }

    public boolean isSelected() {
        return dark;
    }

    public void setOverlayColor(Integer overlayColor) {
        this.overlayColor = overlayColor;
    }

    public void setHighlightColor(Integer highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setWhiteColor(Integer whiteColor) {
        this.whiteColor = whiteColor;
    }

    public void setScrimColor(Integer scrimColor) {
        this.scrimColor = scrimColor;
    }
}
