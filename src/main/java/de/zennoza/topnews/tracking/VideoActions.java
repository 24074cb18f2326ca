/*
 * Names the video player events that get tracked; each constant carries the action text reported
 * for it, read through `getActionString`.
 */
package de.zennoza.topnews.tracking;

public enum VideoActions {
    PLAY_BUTTON_CLICKED     ("click playbutton"),
    STARTED_CONTENT         ("play"),
    PAUSED_CONTENT          ("pause"),
    ENDED_CONTENT           ("ended"),
    STARTED_PREROLL         ("play preroll"),
    ENDED_PREROLL           ("ended preroll"),
    STARTED_POSTROLL        ("play postroll"),
    ENDED_POSTROLL          ("ended postroll");

    private final String action;
    VideoActions(String action){
        this.action = action;
    }

    public String getActionString() {
        return action;
    }
}
