/*
 * Plain holder of five on-off settings with a getter and a setter for each. A new object has every
 * switch false. The class keeps the implicit no-argument constructor, so when Gson reads it back,
 * any switch missing from the stored JSON also stays false.
 */
package com.dranolio.muslimDating.Utils;

/**
 * The settings switches, saved by Gson under "settingsObj" in MySharedPrefSettingsObj.
 */
public class SettingsObj {

    private boolean dontShowMyAge;
    private boolean makeDistanceInvisible;
    private boolean newMatches;
    private boolean message;
    private boolean messageLikes;

    public boolean isDontShowMyAge() { return dontShowMyAge; }

    public void setDontShowMyAge(boolean dontShowMyAge) { this.dontShowMyAge = dontShowMyAge; }

    public boolean isMakeDistanceInvisible() { return makeDistanceInvisible; }

    public void setMakeDistanceInvisible(boolean makeDistanceInvisible) { this.makeDistanceInvisible = makeDistanceInvisible; }

    public boolean isNewMatches() { return newMatches; }

    public void setNewMatches(boolean newMatches) { this.newMatches = newMatches; }

    public boolean isMessage() { return message; }

    public void setMessage(boolean message) { this.message = message; }

    public boolean isMessageLikes() { return messageLikes; }

    public void setMessageLikes(boolean messageLikes) { this.messageLikes = messageLikes; }
}
