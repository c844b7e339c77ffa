/*
 * Shows the contacts from a CommunicationPresentation as a short list card for calls or messages.
 * The constructor reads the UI doc and hides the card when there is no communication type, when a
 * call or SMS is under way, or when the list is empty. Otherwise it attaches a
 * CommunicationAdapter, caps the ListView height at three rows and installs a touch listener. The
 * adapter's getView stores the row's holder in the shared mViewHolder field, after which
 * updateViewItem and the helper methods fill that holder according to the type. Icons load through
 * the activity's AsyncCacheHelper, whose tasks are cancelled on detach.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDoc;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.utils.AsyncCacheHelper;
import jp.co.draratro.agent.kizi.utils.MissedCallTimeFormatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationView extends LinearLayout {
    private final Logger mLogger = LoggerFactory.getLogger(CommunicationView.class);
    /**
     * Holder of the row being bound. getView sets it just before updateViewItem reads it, so those
     * two calls must stay in that order.
     */
    private ViewHolder mViewHolder;
    private Context mContext;
    private VoiceModel mVoiceModel;
    private AsyncCacheHelper mAsyncCacheHelper;
    private final CommunicationUiDoc mUiDoc;
    private final CommunicationType mCommType;
    /**
     * Reference time handed to MissedCallTimeFormatUtil along with each item's missed-call time.
     */
    private final long mTimeStamp;
    private DialogModel mDialogModel;

    public CommunicationView(Context context, CommunicationPresentation presentation, boolean isJpLanguage, long timeStamp) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        mLogger.debug("CommunicationView");
        mContext = context;
        mTimeStamp = timeStamp;
        // The context must be a BaseActivity for the models and an SAgentActivity for the cache
        // helper; a mismatch throws ClassCastException.
        mVoiceModel = (VoiceModel) ((BaseActivity) mContext).getModel(ModelType.VOICE);
        // The list layout is inflated before the type check so that the early return can find and
        // hide the timeline_communication container.
        LayoutInflater.from(context).inflate(R.layout.sagent_communication_list, this);
        mDialogModel = (DialogModel) BaseActivity.class.cast(context).getModel(ModelType.DIALOG);

        mAsyncCacheHelper = SAgentActivity.class.cast(context).getAsyncCacheHelperInstance();
        mUiDoc = presentation.getCommunicationUiDoc();
        mCommType = mUiDoc.getCommunicationType();
        // updateViewItem switches on this type, and a switch on a null enum throws, so the card is
        // hidden and no adapter is ever set.
        if (mCommType == null) {
            mLogger.debug("CommunicationView : CommunicationType is null");
            findViewById(R.id.timeline_communication).setVisibility(GONE);
            return;
        }

        // CALLING and SENDING_SMS hide the card, and every other state shows the contact list.
        switch (CommunicationFunctionState.class.cast(presentation.getRecipeFunctionState())) {
            case CALLING:
            case SENDING_SMS:
                findViewById(R.id.timeline_communication).setVisibility(GONE);
                break;
            default:
                List<ContactItem> contactItemList = mUiDoc.getContactItems();
                mLogger.debug("contactItemList.size():" + contactItemList.size());
                CommunicationAdapter itemArrayAdapter = new CommunicationAdapter(mContext, contactItemList);
                ListView communicationListView = (ListView) findViewById(R.id.communication_list);
                communicationListView.setAdapter(itemArrayAdapter);

                // Height example: a measured row of 60 px with 5 contacts gives 60 * 3 = 180, plus
                // top and bottom padding of 8 each, for 196. With 2 contacts it is 60 * 2 + 16 =
                // 136. Every row is taken to be as tall as the first.
                if (communicationListView.getCount() > 0) {
                    // Asking for row 0 with a null convertView builds a fresh row to measure with
                    // unspecified width and height; this call also runs updateViewItem and starts
                    // an icon task for that row.
                    View item = communicationListView.getAdapter().getView(0, null, communicationListView);
                    item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int totalHeight = item.getMeasuredHeight();
                    totalHeight *= communicationListView.getCount() > 3 ? 3 : communicationListView.getCount();
                    totalHeight += communicationListView.getPaddingTop() + communicationListView.getPaddingBottom();
                    communicationListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight));
                    // On ACTION_DOWN, when the list has more than three rows (so it scrolls inside
                    // its capped height) or the dialog context is not DONE, the parents are asked
                    // not to intercept the gesture. Every event is then passed to the list's own
                    // onTouchEvent, and its result is returned.
                    communicationListView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN) {
                                ListView lv = (ListView) v;
                                if (lv.getCount() > 3 || DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
                                    lv.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                            return v.onTouchEvent(event);
                        }
                    });

                } else {
                    // An empty contact list hides the card.
                    findViewById(R.id.timeline_communication).setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // Cancels tasks on the activity's cache helper, which include the icon loads started from
        // getView.
        if (mAsyncCacheHelper != null) {
            mAsyncCacheHelper.cancelAsyncTasks();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Adapter over the contact items. Resource id 0 is passed because getView inflates its own row
     * layout.
     */
    public class CommunicationAdapter extends ArrayAdapter<ContactItem> {
        private LayoutInflater mLayoutInflater;

        /**
         * コンストラクタ.
         *
         * @param context
         * @param contactItems
         */
        public CommunicationAdapter(final Context context,
                final List<ContactItem> contactItems) {
            super(context, 0, contactItems);
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            // Text fields are filled on every call, so a recycled row shows the current item. Its
            // icon load below also runs on every call.
            View callerView = convertView;
            // データの取得
            ContactItem item = getItem(position);

            // If holder not exist then locate all view from UI file.
            if (convertView == null) {
                // Inflate UI from XML file
                callerView = mLayoutInflater.inflate(
                        R.layout.sagent_communication_item, null);
                // holder pattern
                mViewHolder = new ViewHolder(callerView);
                // The tag keeps the holder with a row that may be recycled, so the findViewById
                // lookups run once per inflated row.
                callerView.setTag(mViewHolder);
            } else {
                // カスタムビューを使いまわしている場合のホルダーの取得
                mViewHolder = (ViewHolder) callerView.getTag();
            }
            updateViewItem(item);

            // ユーザその人に設定されているアイコンを取得
            mViewHolder.imageViewIcon.setTag(Long.valueOf(item.getContactId()));
            if (mAsyncCacheHelper != null) {
                mAsyncCacheHelper.startAsyncTask(mViewHolder.imageViewIcon, item);
            }

            return callerView;
        }
    }

    /**
     * Item view holder that holds view of list item for quick access.
     */
    private class ViewHolder {
        /**
         * Image view of icon.
         */
        ImageView imageViewIcon;

        /**
         * Text view of display name.
         */
        TextView dispNameTextView;

        /**
         * Text view of phone number.
         */
        TextView phoneNumberTextView;

        /**
         * Text view of message body.
         */
        TextView msgBodyTextView;

        /**
         * Text view of timeago.
         */
        TextView timeAgoTextView;

        /**
         * Constructor.
         *
         * @param view
         *            the item view
         */
        ViewHolder(final View view) {
            imageViewIcon = (ImageView) view.findViewById(R.id.imageview_icon);
            dispNameTextView = (TextView) view
                    .findViewById(R.id.textview_dispname);
            phoneNumberTextView = (TextView) view
                    .findViewById(R.id.textview_phonenumber);
            msgBodyTextView = (TextView) view
                    .findViewById(R.id.textview_messagebody);
            timeAgoTextView = (TextView) view
                    .findViewById(R.id.textview_timeago);
        }
    }

    /**
     * Fills the row in mViewHolder from the item. Phone types show the number, show the name only
     * when some number has a label, and never show a message body. Message types also show the UI
     * doc's body when it is non-empty. Any other type shows the type name and a fixed placeholder
     * text in the number field.
     */
    private void updateViewItem(final ContactItem item) {
        mLogger.debug("updateViewItem mCommType:" + mCommType);
        switch (mCommType) {
            case CONFIRM_PHONE:
            case CALL_PHONE:
            case SELECT_PHONENUMBER:
                mViewHolder.phoneNumberTextView
                        .setText(getPhoneNumber(item));
                if (isLabel(item)) {
                    mViewHolder.dispNameTextView.setVisibility(VISIBLE);
                    mViewHolder.dispNameTextView
                            .setText(getDispName(item));
                } else {
                    mViewHolder.dispNameTextView.setVisibility(GONE);
                }
                mViewHolder.msgBodyTextView.setVisibility(GONE);
                break;
            case CONFIRM_MESSAGE:
            case SEND_MESSAGE:
                mViewHolder.phoneNumberTextView
                        .setText(getPhoneNumber(item));
                if (isLabel(item)) {
                    mViewHolder.dispNameTextView.setVisibility(VISIBLE);
                    mViewHolder.dispNameTextView
                            .setText(getDispName(item));
                } else {
                    mViewHolder.dispNameTextView.setVisibility(GONE);
                }
                if (mUiDoc.getMessageBody() != null
                        && !mUiDoc.getMessageBody().isEmpty()) {
                    mViewHolder.msgBodyTextView.setVisibility(VISIBLE);
                    mViewHolder.msgBodyTextView.setText(mUiDoc
                            .getMessageBody());
                } else {
                    mViewHolder.msgBodyTextView.setVisibility(GONE);
                }
                break;
            default:
                mViewHolder.dispNameTextView.setText(mCommType.name());
                mViewHolder.phoneNumberTextView.setText("DEBUG");
                mViewHolder.msgBodyTextView.setVisibility(GONE);
                break;
            }

        // A positive missed-call time shows text built from it and mTimeStamp, and zero or less
        // hides the field, so a recycled row does not keep an earlier item's text visible.
        if (item.getMissedCallTime() > 0) {
             mViewHolder.timeAgoTextView.setText(MissedCallTimeFormatUtil.getMissedCallTimeText(mContext, mVoiceModel.getCurrentLocale(),
                     item.getMissedCallTime(), mTimeStamp));
             mViewHolder.timeAgoTextView.setVisibility(VISIBLE);
         } else {
             mViewHolder.timeAgoTextView.setVisibility(GONE);
         }
    }

    // ラベル付きの電話番号の有無
    private boolean isLabel(ContactItem contactItem) {
        // Returns true as soon as any entry has both a non-empty number and a non-empty label; a
        // null item or no such entry gives false.
        if (contactItem == null) {
            mLogger.error("isLabel() contactItem is null");
            return false;
        }

        boolean hasLabel = false;
        for (PhoneNumberItem numItem : contactItem.getPhoneNumbers()) {
            if (StringUtil.isNotEmpty(numItem.getNumber())
                    && StringUtil.isNotEmpty(numItem.getLabel())) {
                hasLabel = true;
                break;
            }
        }
        return hasLabel;
    }

    // 表示名の取得
    private String getDispName(ContactItem contactItem) {
        // Returns "" for a null item or an empty display name, so the name field never shows null.
        String dispName = "";

        if (contactItem == null) {
            mLogger.error("getDispName() contactItem is null");
            return dispName;
        }

        if (StringUtil.isNotEmpty(contactItem.getDispName())) {
            dispName = contactItem.getDispName();
        }
        mLogger.debug("dispName:" + dispName);
        return dispName;
    }

    // 電話番号の取得
    private String getPhoneNumber(ContactItem contactItem) {
        String phoneNumber = "";

        if (contactItem == null) {
            mLogger.error("getPhoneNumber() contactItem is null");
            return phoneNumber;
        }

        // Takes the first entry with a non-empty number and prefixes its label with ": ". For
        // example, label "Home" and number "555" give "Home: 555", while an empty label gives
        // "555". No such entry leaves "". This entry may differ from the one that made isLabel
        // true.
        for (PhoneNumberItem numItem : contactItem.getPhoneNumbers()) {
            if (StringUtil.isNotEmpty(numItem.getNumber())) {
                String type = numItem.getLabel();
                phoneNumber = type + (type.isEmpty() ? "" : ": ")
                        + numItem.getNumber();
                break;
            }
        }

        return phoneNumber;
    }
}
