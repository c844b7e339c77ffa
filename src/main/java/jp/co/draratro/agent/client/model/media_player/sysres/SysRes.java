/*
 * Groups one sys_res entry: its key, its closed captions and its actions. Setting the caption list
 * also fills a locale-to-text map, so getClosedCaption(locale) is a hash lookup.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysRes {
    private String sys_res_key;
    private List<ClosedCaption> closed_captions;
    private Map<String, String> closedCaptionsMap = new HashMap<>();
    private List<Action> actions;

    public void setSysResKey(String sysResKey) {
        sys_res_key = sysResKey;
    }

    /**
     * The list must not be null, because the map is built by iterating it. The map is added to and
     * never cleared, so a second call keeps locales from the first list unless they are
     * overwritten.
     */
    public void setClosedCaption(List<ClosedCaption> closedCaptions) {
        closed_captions = closedCaptions;
        setClosedCaptionMap();
    }

    public void setAction(List<Action> action) {
        actions = action;
    }

    private void setClosedCaptionMap() {
        // A later caption with the same locale overwrites an earlier one: with captions en "A" and
        // then en "B", getClosedCaption("en") returns "B". A missing locale is stored under the
        // null key.
        for (final ClosedCaption closedCaption : closed_captions) {
            closedCaptionsMap.put(closedCaption.getLocale(), closedCaption.getClosedCaption());
        }
    }

    public String getSysResKey() {
        return sys_res_key;
    }

    public List<ClosedCaption> getClosedCaption() {
        return closed_captions;
    }

    public List<Action> getAction() {
        return actions;
    }

    public String getClosedCaption(String locale) {
        return closedCaptionsMap.get(locale);
    }
}
