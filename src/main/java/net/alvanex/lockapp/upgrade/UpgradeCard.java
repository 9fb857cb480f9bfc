/*
 * An immutable value for one upgrade-screen row: its kind plus the string and drawable resource
 * ids that UpgradeCardAdapter binds. All fields are set once in the constructor and only read
 * afterwards.
 */
package net.alvanex.lockapp.upgrade;

/**
 * One row of the upgrade screen. imageRes is 0 for a card without an image.
 */
public class UpgradeCard {
    private final CardType type;
    private final int titleRes;
    private final int descriptionRes;
    private final int imageRes;

    public UpgradeCard(CardType type, int titleRes, int descriptionRes, int imageRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
    }

    public CardType getType() {
        return type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
