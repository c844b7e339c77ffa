/*
 * Keeps the Kizi dialog history across restarts by saving it in HistoryPreference after each new
 * item and reloading it in the constructor. The constructor sets aside the first flow of the
 * inherited history, appends the saved flows, puts that flow back after them and sets the flow
 * limit to 30. Saving serializes the whole flow list and stores the Base64 results under three
 * keys that loading reads back together. Speech recognition that ends with an error is not passed
 * to the base class.
 */
package jp.co.draratro.agent.kizi.model.dialog;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.List;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.utils.SecurityUtil;
import jp.co.draratro.agent.client.utils.SerialUtil;
import jp.co.draratro.agent.kizi.model.history.DialogFlowImpl;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.storage.HistoryPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog model class for Kizi.
 */
public class KiziDialogModel extends DialogModel {

    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(KiziDialogModel.class);
    /**
     * Maximum number of dialog flows kept in the history.
     */
    private static final int DIALOG_FLOW_HISTORY_MAX = 30;
    /**
     * History preference.
     */
    private HistoryPreference mHistoryPref;
    /**
     * constructor.
     * @param context        Android context.
     * @param modelProvider  ModelProvider.
     */
    public KiziDialogModel(Context context, ModelProvider modelProvider) {
        super(context, modelProvider);
        // The inherited history must already hold a flow here, or remove(0) throws
        // IndexOutOfBoundsException; the removed flow is appended again after the restored ones.
        List<DialogFlow> list = getDialogFlowHistory();
        DialogFlow lastDialogFlow = list.remove(0);


        // get the history preference.
        mHistoryPref = (HistoryPreference) PreferenceFactory.createFactory(context, context.getPackageName())
                .getPreference(HistoryPreference.class);

        // Must follow the assignment of mHistoryPref, which it reads; the restored flows go into
        // the list ahead of the flow removed above.
        getDialogHistoryModelPreference();

        // Put the current flow back after the restored flows
        getDialogFlowHistory().add(lastDialogFlow);

        // logic for flowHistory
        if (DIALOG_FLOW_HISTORY_MAX != getLimitDialogFlowHistorySize()) {
            // Only changed when the inherited limit differs, and only after the restored flows are
            // already in the list.
            setLimitDialogFlowHistorySize(DIALOG_FLOW_HISTORY_MAX);
        }
    }


    @Override
    public DialogFlow createDialogFlow() {
        return new DialogFlowImpl();
    }

    @Override
    public DialogItem createSystemDialogItem(SAgentErrorCode errorCode, RecipeResult result) {
        return new KiziSystemDialogItem(errorCode, result);
    }

    @Override
    public DialogItem createUserDialogItem(String utterance) {
        return new UserDialogItem(utterance);
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(
            SAgentErrorCode error, RecipeResult result, SpeechRecognitionResult speechResult) {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd");
        // not added when an error occurs
        if (error == SAgentErrorCode.NO_ERROR) {
            // For any other error code the base handling is skipped entirely, not just the history
            // entry.
            super.onSpeechRecognitionForegroundDialogTaskEnd(error, result, speechResult);
        }
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(
            SAgentErrorCode error, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        super.onRecipeForegroundDialogTaskEnd(error, serviceStatus, recipeResult);

        // recipeResult and its presentation set must be non-null here, since both are dereferenced
        // after the base handling has run.
        if (recipeResult.getPresentationSet().getDialogState() == DialogState.DONE) {
            recipeResult.getPresentationSet().getRecipeFunction();
        }
    }

    /**
     * Every added item rewrites the whole stored history, so the stored copy follows the in-memory
     * list after each addition.
     */
    @Override
    protected void addNewDialogItem(DialogItem dialogItem) {
        //Store in history
        super.addNewDialogItem(dialogItem);

        //Store in history preference
        setDialogHistoryModelPreference(getDialogFlowHistory());
    }

    /**
     * Reads the dialog flow history from History Preference
     */
    private List<DialogFlow> getDialogHistoryModelPreference() {
        mLogger.debug("getDialogHistoryModelPreference");

        // Only NullPointerException is caught, whether from reading, decrypting or converting; it
        // empties all three stored values, while any other exception reaches the constructor.
        try {
            byte[] byteData;

            // The three values are used as a set: each is Base64-decoded and passed to
            // SecurityUtil.cipherDecrypt, whose bytes are then converted back to a List.
            String key = mHistoryPref.getStringValue("history_key");
            String iv = mHistoryPref.getStringValue("history_iv");
            String salt = mHistoryPref.getStringValue("history_salt");

            byteData = SecurityUtil.cipherDecrypt(Base64.decode(key, Base64.DEFAULT),
                    Base64.decode(iv, Base64.DEFAULT),
                    Base64.decode(salt, Base64.DEFAULT));

            List convertObject = (List)SerialUtil.convertFromByteArrayToObject(byteData);

            // A null conversion result adds nothing; elements are appended through a raw cast, so
            // their type is not checked at this point.
            for (int i = 0; convertObject != null && convertObject.size() > i; i++) {
                ((List) getDialogFlowHistory()).add(convertObject.get(i));
            }
        } catch (NullPointerException e) {
            // clear the stored history
           mHistoryPref.setStringValue("history_key", "");
           mHistoryPref.setStringValue("history_iv", "");
           mHistoryPref.setStringValue("history_salt", "");
        }
        return getDialogFlowHistory();
    }


    /**
     * record history in History Preference
     */
    private void setDialogHistoryModelPreference(List<DialogFlow> dialogModelHistory) {
        mLogger.debug("setDialogHistoryModelPreference");

        // As when reading, only NullPointerException is caught; other exceptions reach
        // addNewDialogItem and its caller.
        try {
            byte[] byteData = SerialUtil.convertFromObjectToByteArray(dialogModelHistory);

            // The salt already stored goes into the encryption and is then overwritten with the
            // one the encryption returns.
            String getSalt = mHistoryPref.getStringValue("history_salt");

            // first becomes the history_key value and the nested pair gives the IV and the salt;
            // all three are written together because reading needs all of them.
            Pair<byte[], Pair<byte[], byte[]>> encryptPair =  SecurityUtil.cipherEncrypt(
                    byteData, Base64.decode(getSalt, Base64.DEFAULT));

            String key = Base64.encodeToString(encryptPair.first, Base64.DEFAULT);
            String iv = Base64.encodeToString(encryptPair.second.first, Base64.DEFAULT);
            String salt = Base64.encodeToString(encryptPair.second.second, Base64.DEFAULT);

            mHistoryPref.setStringValue("history_key", key);
            mHistoryPref.setStringValue("history_iv", iv);
            mHistoryPref.setStringValue("history_salt", salt);
        } catch (NullPointerException e) {
            // clear the stored history
            mHistoryPref.setStringValue("history_key", "");
            mHistoryPref.setStringValue("history_iv", "");
            mHistoryPref.setStringValue("history_salt", "");
        }
    }
}
