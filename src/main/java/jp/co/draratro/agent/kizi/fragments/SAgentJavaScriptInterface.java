package jp.co.draratro.agent.kizi.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScriptInterface for SAgent
 */
public class SAgentJavaScriptInterface {
    /** API name for JavaScript interface. */
    public static String API_NAME = "AndroidMethod";

    /** Logger */
    private final Logger mLogger = LoggerFactory.getLogger(SAgentJavaScriptInterface.class);
    /** Flags whether SAgent-anim is initialized or not. */
    private boolean mInitialized;
    /** Context from caller. */
    private Context mContext;
    /** Interface for javascript methods. */
    private IJavaScript mIJavaScriptListener;
    /**
     * Ring buffer of the last 40 pressure samples. The slot for a sample is mPressureCnt modulo
     * the array length.
     */
    private float[] mPressure = new float[]{0,0,0,0,0,0,0,0,0,0,
                                            0,0,0,0,0,0,0,0,0,0,
                                            0,0,0,0,0,0,0,0,0,0,
                                            0,0,0,0,0,0,0,0,0,0,};
    /**
     * Running count of samples written. It keeps growing and is reduced modulo the buffer length
     * only when indexing.
     */
    private long mPressureCnt = 0;

    private float mScale;

    private int mCentauriWebviewSize;

    /**
     * Constructor.
     *
     * @param context Current context.
     */
    public SAgentJavaScriptInterface(final Context context) {
        this(context, 0, null);
    }

    /**
     * Constructor.
     *
     * @param context Current context.
     * @param centauriWebviewSize webview size of AgentFace
     */
    public SAgentJavaScriptInterface(final Context context, final int centauriWebviewSize) {
        this(context, centauriWebviewSize, null);
    }

    /**
     * Constructor.
     *
     * @param context Current context.
     * @param listener Interface for javascript methods.
     */
    public SAgentJavaScriptInterface(final Context context, IJavaScript listener) {
        this(context, 0, listener);
    }

    /**
     * Constructor.
     *
     * @param context Current context.
     * @param listener Interface for javascript methods.
     * @param centauriWebviewSize webview size of AgentFace
     */
    public SAgentJavaScriptInterface(final Context context, final int centauriWebviewSize,
            IJavaScript listener) {
        mContext = context;
        mIJavaScriptListener = listener;
        mCentauriWebviewSize = centauriWebviewSize;
        // Display density, used to convert pixel sizes to dp.
        mScale = mContext.getResources().getDisplayMetrics().density;

        mPressureCnt = 0;

        for (float pressure : mPressure){
            pressure = 0;
        }
    }

    /**
     * Interface for javascript methods.
     *
     */
    public interface IJavaScript {
        /**
         * methods call after finishing initialization.
         */
        public void onInitialized();

        /**
         * methods called after finishing SAgent-anim.
         */
        public void onClosed();

        /**
         * methods called while finishing webview.
         */
        public void onDestroy();

        /**
         * methods called while starting animation.
         * @param urlName Destination of opening URL.
         */
        public void onStartAnimation(String urlName);

        /**
         * methods called while updating animation.
         * @param progress updating progress descripted 0 to 1.
         */
        public void updateAnimation(float progress);
    }

    /**
     * Post a message.
     *
     * @param msg message.
     */
    @JavascriptInterface
    public void showMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        mLogger.debug("showMessage msg={}", msg);
    }

    /**
     * methods called after finishing initialization.
     */
    @JavascriptInterface
    public void onInitialized() {
        mLogger.debug("onInitialized");
        // Reported by isInitialized. It is set before the listener is notified.
        mInitialized = true;

        if (mIJavaScriptListener != null) {
            mIJavaScriptListener.onInitialized();
        }

        mPressureCnt = 0;

        for (float pressure : mPressure){
            pressure = 0;
        }
    }

    /**
     * Get half of radius size of web view.
     */
    @JavascriptInterface
    public int getCentauriRadiusSizeDp() {
        int size;
        if (mCentauriWebviewSize > 0) {
            // Returns half the webview width, in dp. Example: 600 px at density 3.0 gives 600 / 2
            // / 3 = 100.
            size = (int) (mCentauriWebviewSize / 2.0 / mScale);
        } else {
            Resources res = mContext.getResources();
            // Used when no size greater than 0 was supplied; the constructors without a size pass
            // 0.
            float defaultSize = res.getDimension(R.dimen.sagent_centauri_webview_size);
            size = (int) (defaultSize / 2.0 / mScale);
        }
        return size;
    }

    /**
     * Called from JavaScript on the WebView's own thread, while setPressure is called from Java
     * code. The result is clamped to the range 0 to 1.
     */
    @JavascriptInterface
    public float getPressure() {
        float pressure = 0;

        // 最新の圧力＝現在時刻の圧力から取得
        if(mPressureCnt > 0) {
            float latest = mPressure[((int)((mPressureCnt - 1)%mPressure.length))];
        }

        // 過去の圧力を重み付きで合計する
        for (int i = 1; i < mPressure.length ; i++){
            // Skips offsets that reach back past the first sample, so with fewer than i + 1
            // samples those slots add nothing. The sum starts at the sample two back, with weight
            // 1/3, and goes down to weight 1/41.
            if( (mPressureCnt - (i + 1)) >= 0 ){
                pressure += mPressure[((int)((mPressureCnt - (i + 1))%mPressure.length))] * (1.0f / (i + 2));
            }
        }

        // 規格化
        return (1 <= pressure)? 1: ((0 > pressure)? 0: pressure);
    }

    /**
     * Not annotated for JavaScript, so the page cannot call it.
     */
    public void setPressure(int pressure) {
        if(pressure <= 0) {
            mPressure[(int) (mPressureCnt % mPressure.length)] = 0;
        }else {
            // Maps input p to (20p - p²) / 100. Examples: p = 5 gives 0.75, p = 10 gives the peak
            // of 1.0, and p = 20 gives 0. Above 20 the value is negative (p = 25 gives -1.25),
            // which lowers the sum that getPressure later clamps.
            mPressure[(int) (mPressureCnt % mPressure.length)] =  (float)((-1) * pressure * pressure + 20 * pressure) / 100.0f;
        }
        mPressureCnt++;
    }

    /**
     * methods called after finishing SAgent-anim.
     */
    @JavascriptInterface
    public void onClosed() {
        mLogger.debug("onClosed");
        if (mIJavaScriptListener != null) {
            mIJavaScriptListener.onClosed();
        }

        for (float pressure : mPressure){
            pressure = 0;
        }
    }

    /**
     * methods called while finishing webview.
     */
    @JavascriptInterface
    public void onDestroy() {
        mLogger.debug("onDestroy");
        if (mIJavaScriptListener != null) {
            mIJavaScriptListener.onDestroy();
        }
    }

    /**
     * methods called while starting animation.
     * @param urlName Destination of opening URL.
     */
    @JavascriptInterface
    public void onStartAnimation(String urlName) {
        mLogger.debug("onStartAnimation urlName={}", urlName);
        if (mIJavaScriptListener != null) {
            mIJavaScriptListener.onStartAnimation(urlName);
        }
    }

    /**
     * methods called while updating animation.
     * @param progress updating progress descripted 0 to 1.
     */
    @JavascriptInterface
    public void updateAnimation(float progress) {
        mLogger.debug("updateAnimation progress={}", progress);
        if(mIJavaScriptListener != null) {
            mIJavaScriptListener.updateAnimation(progress);
        }
    }

    /**
     * @return If SAgent-anim have been initialized, return true.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

}
