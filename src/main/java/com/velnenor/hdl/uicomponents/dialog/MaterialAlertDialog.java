package com.velnenor.hdl.uicomponents.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * A modal dialog with a simple message and zero, one, two or three buttons.
 * The look and feel of this is the same as defined in the HDL UX Guide.
 * The easiest way of using this dialog is via the Builder.
 * <p><pre class="prettyprint language-java">
 * Dialog dialog = new MaterialAlertDialog.Builder(MyActivity.this)
 *     .setTitle("Dialog title")
 *     .setMessage("My message")
 *     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
 *         public void onClick(DialogInterface dialog, int id) {
 *             dialog.dismiss();
 *         }
 *     })
 *     .create();
 * dialog.show();
 * </pre><p>
 */
public class MaterialAlertDialog extends Dialog {

    /** Constructor. */
    public MaterialAlertDialog(Context context) {
        // Every constructor wraps the caller's context with the MaterialDialog style, so that
        // style is layered over the caller's theme.
        super(new ContextThemeWrapper(context, R.style.MaterialDialog));
    }

    /** Constructor. */
    public MaterialAlertDialog(Context context, int theme) {
        super(new ContextThemeWrapper(context, R.style.MaterialDialog), theme);
    }

    /** Constructor. */
    protected MaterialAlertDialog(Context context, boolean cancelable,
                                  OnCancelListener cancelListener) {
        super(new ContextThemeWrapper(context, R.style.MaterialDialog),
                cancelable, cancelListener);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // After attaching, the width is set to WRAP_CONTENT, so the dialog is as wide as its
        // content rather than the window's default width. This only affects dialogs built by
        // createCustom.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }

    /**
     * The setters only create this with non-null text. The listener may be null.
     */
    private static class ButtonInfo {
        private CharSequence mText;
        private OnClickListener mListener;

        public ButtonInfo(CharSequence text, OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }

    /**
     * Builder is a easier way of creating a {@link MaterialAlertDialog}.
     */
    public static class Builder {
        /**
         * Each setter overwrites the earlier value, so the last call wins. Null text or a resource
         * id of 0 clears that part.
         */
        private Context mContext = null;
        private CharSequence mTitle = null;
        private CharSequence mMessage = null;
        private View mView = null;
        private ButtonInfo mPositiveButton = null;
        private ButtonInfo mNeutralButton = null;
        private ButtonInfo mNegativeButton = null;
        private OnKeyListener mOnKeyListener = null;
        private OnCancelListener mOnCancelListener = null;

        /**
         * @param context The context currently in use.
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Set the title using the given string.
         */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Sets the title of the dialog to compile from the supplied resource. The text will be
         * retrieved using {@link Context#getString(int)}.
         *
         * @param titleId The resource id containing the string to use for the title.
         */
        public Builder setTitle(int titleId) {
            // An id of 0 means "no title" and clears any title set before.
            if (titleId == 0) {
                mTitle = null;
            } else {
                mTitle = mContext.getString(titleId);
            }
            return this;
        }

        /**
         * Set the message to display using the given string.
         *
         * @param message The message of the dialog.
         */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * Sets the message of the dialog to compile from the supplied resource. The text will be
         * retrieved using {@link Context#getString(int)}.
         *
         * @param messageId The resource id containing the string to use for the message.
         */
        public Builder setMessage(int messageId) {
            if (messageId == 0) {
                mMessage = null;
            } else {
                mMessage = mContext.getString(messageId);
            }
            return this;
        }

        /**
         * Set the content to display (normally between the message and the buttons).
         *
         * @param view The view to use as content of the dialog.
         */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Sets the content of the dialog to compile from the supplied resource.
         *
         * @param layoutId The layout id to use as content of the dialog.
         */
        public Builder setView(int layoutId) {
            if (layoutId == 0) {
                mView = null;
            } else {
                // The view is inflated with no parent, so the layout_* attributes on its root
                // element are not applied.
                mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            }
            return this;
        }

        /**
         * Set the positive button and what to do when it's pressed.
         *
         * @param text The text to show on the button.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            // Null text removes the button. A null listener is allowed: in the custom dialog the
            // button then only dismisses.
            if (text == null) {
                mPositiveButton = null;
            } else {
                mPositiveButton = new ButtonInfo(text, listener);
            }
            return this;
        }

        /**
         * Set the positive button and what to do when it's pressed.
         *
         * @param textId The string resource to use as button text.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            if (textId == 0) {
                mPositiveButton = null;
            } else {
                // getString never returns null here, so this always creates the button.
                setPositiveButton(mContext.getString(textId), listener);
            }
            return this;
        }

        /**
         * Set the neutral button and what to do when it's pressed.
         *
         * @param text The text to show on the button.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            if (text == null) {
                mNeutralButton = null;
            } else {
                mNeutralButton = new ButtonInfo(text, listener);
            }
            return this;
        }

        /**
         * Set the neutral button and what to do when it's pressed.
         *
         * @param textId The string resource to use as button text.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setNeutralButton(int textId, OnClickListener listener) {
            if (textId == 0) {
                mNeutralButton = null;
            } else {
                setNeutralButton(mContext.getString(textId), listener);
            }
            return this;
        }

        /**
         * Set the negative button and what to do when it's pressed.
         *
         * @param text The text to show on the button.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            if (text == null) {
                mNegativeButton = null;
            } else {
                mNegativeButton = new ButtonInfo(text, listener);
            }
            return this;
        }

        /**
         * Set the negative button and what to do when it's pressed.
         *
         * @param textId The string resource to use as button text.
         * @param listener The listener to trigger when the button is pressed.
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            if (textId == 0) {
                mNegativeButton = null;
            } else {
                setNegativeButton(mContext.getString(textId), listener);
            }
            return this;
        }

        /**
         * Adds a key listener that will be triggered on key events in the dialog.
         * By default there are no listeners attached.
         *
         * @param listener The key listener to use.
         */
        public Builder setOnKeyListener(OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        /**
         * Adds a cancel listener that will be triggered when the dialog is cancelled.
         * By default there are no listeners attached.
         *
         * @param listener The cancel listener to use.
         */
        public Builder setOnCancelListener(OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        /**
         * Creates the dialog with the parameters previously set and below API Level 21 the
         * buttons of the dialog will be placed based on the Material Design guidelines.
         */
        public Dialog create() {
            // From API 21 on, the result is a platform AlertDialog, not a MaterialAlertDialog, so
            // callers must not cast it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return createAlertDialog();
            } else {
                return createCustom();
            }
        }

        private AlertDialog createAlertDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Unset parts are skipped, so the platform builder's defaults stay in effect.
            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            if (mMessage != null) {
                builder.setMessage(mMessage);
            }
            if (mView != null) {
                builder.setView(mView);
            }
            if (mPositiveButton != null) {
                builder.setPositiveButton(mPositiveButton.mText, mPositiveButton.mListener);
            }
            if (mNeutralButton != null) {
                builder.setNeutralButton(mNeutralButton.mText, mNeutralButton.mListener);
            }
            if (mNegativeButton != null) {
                builder.setNegativeButton(mNegativeButton.mText, mNegativeButton.mListener);
            }
            if (mOnKeyListener != null) {
                builder.setOnKeyListener(mOnKeyListener);
            }
            if (mOnCancelListener != null) {
                builder.setOnCancelListener(mOnCancelListener);
            }
            return builder.create();
        }

        private Dialog createCustom() {
            // requestWindowFeature must be called before setContentView. The title is drawn by the
            // layout, not by the window.
            final MaterialAlertDialog dialog = new MaterialAlertDialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.material_dialog);

            if (mTitle != null) {
                ((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
                dialog.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.title_layout).setVisibility(View.GONE);
            }

            if (mMessage != null) {
                ((TextView) dialog.findViewById(R.id.message)).setText(mMessage);
                dialog.findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.message_layout).setVisibility(View.GONE);
            }

            // show and hide title top and bottom spacers
            if (mTitle != null && mMessage != null) {
                // with title and message
                dialog.findViewById(R.id.title_bottom_spacer).setVisibility(View.VISIBLE);
            } else {
                // The title bottom spacer is shown only when both a title and a message are set.
                // In that case the top spacer keeps the visibility from the layout.
                dialog.findViewById(R.id.title_bottom_spacer).setVisibility(View.GONE);

                // without title
                if (mTitle == null) {
                    // With no title, the top spacer adds the gap the title would have taken.
                    dialog.findViewById(R.id.title_top_spacer).setVisibility(View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.title_top_spacer).setVisibility(View.GONE);
                }
            }

            FrameLayout contentLayout = (FrameLayout) dialog.findViewById(R.id.content_layout);
            if (mView != null) {
                // The view gets the content layout as its parent, so it cannot already be attached
                // to another parent.
                contentLayout.addView(mView);
                dialog.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            } else {
                // Anything the layout itself placed in the content area is cleared when no view is
                // given.
                contentLayout.removeAllViews();
                dialog.findViewById(R.id.content_layout).setVisibility(View.GONE);
            }

            Button positiveButton = (Button) dialog.findViewById(R.id.positive);
            if (mPositiveButton != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs first, then the dialog always dismisses, so a listener
                        // does not have to dismiss it.
                        if (mPositiveButton.mListener != null) {
                            // The listener receives this dialog and the platform BUTTON_POSITIVE
                            // constant, matching what AlertDialog passes.
                            mPositiveButton.mListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }}
                );
                positiveButton.setText(mPositiveButton.mText);
                positiveButton.setVisibility(View.VISIBLE);
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            Button neutralButton = (Button) dialog.findViewById(R.id.neutral);
            if (mNeutralButton != null) {
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mNeutralButton.mListener != null) {
                            mNeutralButton.mListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        dialog.dismiss();
                    }}
                );
                neutralButton.setText(mNeutralButton.mText);
                // For the neutral button, its wrapping layout is shown or hidden, not the button
                // itself.
                dialog.findViewById(R.id.neutral_layout).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.neutral_layout).setVisibility(View.GONE);
            }

            Button negativeButton = (Button) dialog.findViewById(R.id.negative);
            if (mNegativeButton != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mNegativeButton.mListener != null) {
                            mNegativeButton.mListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }}
                );
                negativeButton.setText(mNegativeButton.mText);
                negativeButton.setVisibility(View.VISIBLE);
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // The whole button bar is hidden when no button is set, so it takes no space.
            if (mPositiveButton != null || mNeutralButton != null || mNegativeButton != null) {
                dialog.findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            }

            // show and hide the message bottom spacer
            if (mMessage != null && mPositiveButton == null && mNeutralButton == null
                    && mNegativeButton == null) {
                // with a message, without buttons
                dialog.findViewById(R.id.message_bottom_spacer).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.message_bottom_spacer).setVisibility(View.GONE);
            }

            // Listeners that were never set are not applied, so the dialog keeps its defaults.
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }

            return dialog;
        }
    }
}
