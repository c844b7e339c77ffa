/*
 * Java side of a native speech-synthesis library: the library loads at class initialisation, and
 * each public method forwards to a native counterpart, passing mJniData as the first argument. The
 * constructor hands native_setup a weak reference to this object and two directory paths. Java
 * itself writes mJniData only in finalize, so every call passes whatever value the field holds. A
 * caller sets language, voice and user lexicons through the setters, drives speech with speak,
 * stop, pause and restart, and ends with shutdown; finalize releases the native data.
 */
package jp.co.selletor.tospeakg3v1.jp.exts;

import android.os.Build;

import java.lang.ref.WeakReference;

/**
 *
 * ToSpeakG3V1JP - 合成エンジンライブラリラッパー
 *
 */
public class SynthProxy {
    private static final String TAG = "SynthProxy";

    /**
     * System.loadLibrary maps this base name to the platform's lib-prefixed shared object file.
     */
    private static String PROXY_SO_BASENAME = "ToSpeakTtsSynthProxyG3V1JP";

    static {
        // The library loads only on API level 9 or higher; below that, any native call fails with
        // UnsatisfiedLinkError.
        if (Build.VERSION.SDK_INT >= 9) {
            System.loadLibrary(PROXY_SO_BASENAME);
        }
    }

    /**
     * This field named Log shadows android.util.Log, so each Log.d or Log.e call in this class
     * goes through the MyLog instance and obeys its isDebuggable flag.
     */
    private MyLog Log;

    /**
     * Holds the country from the most recent successful setLanguage call.
     */
    private String thisCountry = null;

    /** pointer to generic data */
    private long mJniData = 0;

    /**
     * @param command 問い合わせ情報(バイト列で指定)
     *
     * @return (String)  取得結果（String型にして返す)
     *
     *    引数にバイト列(byte[])で問い合わせコマンドをもらい
     *    結果をString形式で返す
     */
    private final native String    native_getLibInfo(long jniData,byte[] command);

    /**
     * @param command 問い合わせ情報(バイト列で指定)
     *
     * @param data    書き込むデータ(0x0?-0x9?まで)
     *
     * @return (int)  結果 0:正常 -1:異常
     *
     *    設定動作を行い,０（正常），−１（設定コマンド未対応等のエラー）を返す。
     */
    private final native int    native_setLibInfo(long jniData,byte[] command, String data0, String data1, String data2, String data3, String data4, String data5, String data6, String data7);


    private final native String    native_getVoiceInfo(long jniData,String lang ,String param);

    private final native int    native_stop(long jniData);

    private final native int    native_pause(long jniData);

    private final native int    native_restart(long jniData,int pos, String prefer_lang);

    private final native int    native_stopSync(long jniData);
    
    private final native int    native_speak(long jniData,String text,int buffering_control,String userLex, String prefer_lang2);
    
    private final native int      native_synthesizeToFile(long jniData,String text, String pathname, String prefer_lang, String userLex);

    private final native int    native_generatePhoneticText(long jniData,String text,String langDir, String prefer_lang);

    private final native int    native_isLanguageAvailable(long jniData,String lang,String country,String variant);

    private final native int    native_setLanguage(long jniData,String lang,String country,String variant);

    private final native int    native_loadLanguage(long jniData,String lang,String country,String variant);

    private final native int    native_setSpeechRate(long jniData,int speechRate);

    private final native int    native_setPitch(long jniData,int pitch);

    private final native int    native_setVolume(long jniData,int volume);

    private final native int    native_setDepth(long jniData,int depth);

    private final native int    native_setReadingMode(long jniData,int readingMode, int autoPunctuation);

    private final native int      native_resetAbortFlag(long jniData);
    
    private final native String[] native_getLanguage(long jniData);

    private final native int      native_getRate(long jniData);
    private final native void     native_shutdown(long jniData);
    // --------------------------------------------------------------
    // Constructor, finalize
    // --------------------------------------------------------------
    private final native int    native_setup(Object weak_this,String dataDir, String filesDir);
    private final native void     native_finalize(long jniData);
    
    /**
     * Takes eight name/file pairs as separate parameters, so the public setVoice unpacks its
     * arrays into these slots.
     */
    private final native int      native_setVoice(long jniData,String dataDir,String prefer_lang,
			String name0, String name1, String name2, String name3, String name4, String name5, String name6,
			String name7,
			String file0, String file1, String file2, String file3, String file4, String file5, String file6, String file7);

	private final native int      native_setUserLex(long jniData, int data0, boolean data1, String data2 , boolean data3);

	private final native int      native_isVoiceAvailable(long jniData,String dataDir, String prefer_lang,
		String name0, String name1, String name2, String name3, String name4, String name5, String name6, String name7,
		String file0, String file1, String file2, String file3, String file4, String file5, String file6, String file7);

    /**
     * Public Methods
     */

    public SynthProxy(String dataDir, String filesDir, MyLog log) {
        // The weak reference lets native code refer back to this proxy without keeping it alive.
        // Log is assigned only after native_setup returns, so it is still null while setup runs.
        native_setup(new WeakReference<SynthProxy>(this), dataDir, filesDir);
        Log = log;
    }

    /**
     * Stop then flush the text-to-speech engine
     */
    public int stop() {
        return native_stop(mJniData);
    }

    /**
     * Pause the text-to-speech engine
     */
    public int pause() {
        return native_pause(mJniData);
    }

    /**
     * Restart the text-to-speech engine
     */
    public int restart(int position, String prefer_lang) {
        return native_restart(mJniData, position, prefer_lang);
    }

    /**
     * Stop the text-to-speech engine immediately, returns once it is done.
     */
    public int stopSync() {
        return native_stopSync(mJniData);
    }
    
    /**
     *
     * @param textToSpeek
     *            the string to speak
     * @param buffering_control
     *            the action performed on the supplied text just before it is
     *            spoken
     * @param userLex
     *            the number to indentify which user lex(dic) do you want to use
     */
    public int speak(String textToSpeek, int buffering_control, String userLex, String prefer_lang) {
        return native_speak(mJniData, textToSpeek, buffering_control, userLex, prefer_lang);
    }
    
    public int synthesizeToFile(String text, String pathname, String prefer_lang, String userLex) {
        return native_synthesizeToFile(mJniData, text, pathname, prefer_lang, userLex);
    }

    public int generatePhoneticText(String text,String langDir, String prefer_lang) {
        return native_generatePhoneticText(mJniData, text, langDir, prefer_lang);
    }
    
    public int isLanguageAvailable(String lang, String country, String variant) {
        return native_isLanguageAvailable(mJniData, lang, country, variant);
    }

    public int setLanguage(String language, String country, String variant){
       int res = native_setLanguage(mJniData, language, country, variant);
       // link country
       if (res == 0) {
           thisCountry = new String (country);
       }
       return res;
    }

    public int loadLanguage(String lang, String country, String variant) {
        int res = native_loadLanguage(mJniData, lang, country, variant);
        return res;
    }
    
    public final int setSpeechRate(int rate){
        return native_setSpeechRate(mJniData, rate);
    }

    public final int setPitch(int pitch){
         return native_setPitch(mJniData, pitch);
     }

    public final int setVolume(int volume){
         return native_setVolume(mJniData, volume);
     }

    public final int setDepth(int depth){
         return native_setDepth(mJniData, depth);
     }

    public final int setReadingMode(int readingMode, int autoPunctuation){
         return native_setReadingMode(mJniData, readingMode, autoPunctuation);
     }
    
    public final int setVoice(String dataDir, String prefer_lang, String names[], String files[]) {
    	// names and files must each hold at least eight elements; shorter arrays throw
    	// ArrayIndexOutOfBoundsException before any native call.
    	return native_setVoice(mJniData, dataDir, prefer_lang,
    			names[0], names[1], names[2], names[3], names[4], names[5], names[6], names[7],
    			files[0], files[1], files[2], files[3], files[4], files[5], files[6], files[7]);
	}

    public final int setUserLex(boolean[] use, String prefer_lang, boolean keep) {
    	int ret=0;
    	Log.d("TVS", "setUserLex() pref="+prefer_lang);
    	// Tries each of the six slots 0 to 5 even after one fails, so use must have at least six
    	// entries. If slot 2 fails and the rest succeed, the result is still -1.
    	for(int i=0;i<6;i++) {
    		int status = native_setUserLex(mJniData, i, use[i], prefer_lang, keep);
    		if(status!=0) {
    			Log.e("ToshibaSynthProxy", "p:setUserLex() ["+i+"] result = Err (may be decode fail or etc...) ");
    			ret =-1;
    		}
    	}
    	return ret;
    }

    public final int isVoiceAvailable(String dataDir, String prefer_lang, String names[], String files[]) {
    	// A null prefer_lang is only logged as an error and is still passed to native code.
    	if(prefer_lang == null) {
    		Log.e("TVS", "preference=null");
    	} else {
    		Log.d("TVS", "preference="+prefer_lang);
    	}
    	return native_isVoiceAvailable(mJniData, dataDir, prefer_lang,
    			names[0], names[1], names[2], names[3], names[4], names[5], names[6], names[7],
    			files[0], files[1], files[2], files[3], files[4], files[5], files[6], files[7]);
	}


    public String[] getLanguage() {
        return native_getLanguage(mJniData);
    }

    public int    getRate(){return native_getRate(mJniData);}
    
    public int resetAbortFlag() {
    	return native_resetAbortFlag(mJniData);
    }

    public void shutdown() {
        native_shutdown(mJniData);
    }

    public final String    getLibInfo(byte[] command){return native_getLibInfo(mJniData,command);}
    
    public final int    setLibInfo(byte[] command, String[]data)


    	    {
    	    	// data must hold at least eight elements, which are unpacked into the native
    	    	// call's eight string parameters.
    	    	return native_setLibInfo(mJniData,command, data[0], data[1],data[2],data[3], data[4], data[5], data[6], data[7]);
    	    }
    
    public String    getVoiceInfo(String lang ,String param) {
    	return native_getVoiceInfo(mJniData, lang, param);
    }
    
    @Override
    protected void finalize() {
        // Frees the native data, then zeroes the handle so that any later call passes 0.
        native_finalize(mJniData);
        mJniData = 0;
    }

    /*
     * Called from native code
     */
    private static void postNativeSpeechSynthesizedInJava(Object tts_ref,
            int task, int wavBuffPtr) {
        // Static callback from native code: it resolves the weak reference created in the
        // constructor, and get() returns null once the proxy has been collected.
        SynthProxy nativeTTS = (SynthProxy) ((WeakReference) tts_ref).get();
    }
}
