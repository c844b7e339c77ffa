/*
 * Base for handlers that act on one posted status-bar notification. Subclasses implement exec. The
 * shared helpers build a NotifiedMsgItem with a trimmed body, either from a
 * StatusBarNotificationObject or from an existing item, and read two switches from the
 * user-setting model fetched through getModel. StatusBarNotificationHandler creates one instance
 * per subclass by reflection, so each subclass needs a public constructor taking a
 * DialogConductorManager.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.nio.charset.Charset;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

public abstract class StatusBarEventHandler extends BaseNotificationHandler {

    public StatusBarEventHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    protected NotifiedMsgItem createNotifiedMsgItem(final StatusBarNotificationObject statusBarNotificationObject) {
        // Builds a fresh item marked unread (last argument false); only the text is trimmed, and
        // the title is passed as is.
        return new NotifiedMsgItem(statusBarNotificationObject.getId(), statusBarNotificationObject.getPostTime(), statusBarNotificationObject.getTitle(),
                trimLongerString(statusBarNotificationObject.getText()), statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), false);
    }

    protected NotifiedMsgItem notifiedMsgItemFilter(final NotifiedMsgItem notifiedMsgItem) {
        // Copies every field unchanged, including the read flag, except the body, which goes
        // through trimLongerString.
        return new NotifiedMsgItem(notifiedMsgItem.getId(), notifiedMsgItem.getDate(), notifiedMsgItem.getName(), trimLongerString(notifiedMsgItem.getBody()),
                notifiedMsgItem.getProvider(), notifiedMsgItem.getProviderName(), notifiedMsgItem.isRead());
    }

    /**
     * Reads the switch from the user-setting model on every call; nothing is cached here.
     */
    protected boolean isEnableNotificationFuncstion() {
        final UserSettingModel userSettingModel = getModel(ModelType.USER_SETTING);
        return userSettingModel.isNotificationFunction();
    }

    protected boolean isEnablePrivacyProtection() {
        final UserSettingModel userSettingModel = getModel(ModelType.USER_SETTING);
        return userSettingModel.isPrivacy();
    }

    // Cuts text longer than 2048 UTF-8 bytes and appends an ellipsis.
    protected String trimLongerString(final String src) {
        if (src == null) {
            return null;
        }
        // Length is measured in UTF-8 bytes, not chars: 1000 three-byte characters give 3000 bytes
        // and are cut, while 2048 ASCII characters are kept whole.
        byte[] byteArray = src.getBytes(Charset.forName("UTF-8"));
        if (byteArray.length <= 2048) {
            return src;
        }
        // Decodes only the first 2046 bytes of the encoded text.
        String trimmedMsg = new String(byteArray, 0, 2046, Charset.forName("UTF-8"));
        // The last char is always dropped. When the string ends in a surrogate pair (a character
        // outside the basic plane), the index moves back once more so the pair is dropped whole
        // rather than split.
        int cutLength = trimmedMsg.length() - 1;
        if (Character.isLowSurrogate(trimmedMsg.charAt(cutLength)) && Character.isHighSurrogate(trimmedMsg.charAt(cutLength - 1))) {
            cutLength--;
        }
        // Appends a single ellipsis character, which is three bytes in UTF-8.
        trimmedMsg = trimmedMsg.substring(0, cutLength) + "…";
        return trimmedMsg;
    }

    /**
     * Called for each notification routed to this handler class; one cached instance serves all of
     * them.
     */
    public abstract void exec(StatusBarNotificationObject sbno);
}
