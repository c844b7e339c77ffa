/*
 * Pairs a locale string with caption text from one closed_captions entry; SysRes indexes these by
 * locale.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

public class ClosedCaption {
    private String locale;
    private String closed_caption;

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setClosedCaption(String closedCaption) {
        this.closed_caption = closedCaption;
    }

    public String getLocale() {
        return locale;
    }

    public String getClosedCaption() {
        return closed_caption;
    }
}
