/*
 * Seeds two private SharedPreferences files for the speech engine from three parallel default
 * lists: "tospeak" gets one name, voice-file and prosody-file entry per default voice plus a
 * count, and "tospeak_userlex" gets a zero count only when it has none yet. The constructor must
 * run first, because both init methods read the context and lists it stores.
 */
package jp.co.selletor.tospeakg3v1.jp.exts;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class AssetsDictionary {

	private Context mContext;
	private File mFilesDir;
	private File mPrefsDir;

	// ★各ファイルの説明文
	private String[]	mDefaultNameList;
	// ★各音声ファイル
	private String[]	mDefaultVoiceFileList;
	// ★音声属性ファイル
	private String[]	mDefaultProsFileList;

	private static final String TOSPEAK_PREFERENCE = "tospeak";
	private static final String TOSPEAK_PREFERENCE_USERLEX = "tospeak_userlex";

	public AssetsDictionary(Context context,
							String[] defaultNameList, String[] defaultVoiceFileList, String[] defaultProsFileList) {
		this.mContext = context;
		mFilesDir = context.getFilesDir();

		// When getFilesDir returns null, the constructor stops here and leaves the directory and
		// list fields null.
		if(mFilesDir==null)return;

		// Swaps the trailing "/files" for "/shared_prefs", so "/data/data/pkg/files" becomes
		// "/data/data/pkg/shared_prefs".
		mPrefsDir = new File(mFilesDir.toString().replaceAll("/files$", "/shared_prefs"));

		mDefaultNameList = defaultNameList;
		mDefaultVoiceFileList = defaultVoiceFileList;
		mDefaultProsFileList = defaultProsFileList;

	}

	public int extractFileAssets2Files(String assetFileName) {
		return 0;
	}

	public int initializeToSpeakPreference() {
		SharedPreferences.Editor	editor0 = mContext.getSharedPreferences(TOSPEAK_PREFERENCE, Context.MODE_PRIVATE).edit();

		// Keys are 1-based: index 0 writes "name_ID1", "file_ID1" and "filePros_ID1". The loop
		// follows the voice list's length, so the name and prosody lists must be at least as long.
		for (int i = 0; i < mDefaultVoiceFileList.length; i++) {

			editor0.putString("name_ID" + (i + 1), mDefaultNameList[i]);
			editor0.putString("file_ID" + (i + 1), mDefaultVoiceFileList[i]);
			editor0.putString("filePros_ID" + (i + 1), mDefaultProsFileList[i]);
			editor0.putInt("encode_ID" + (i + 1), 0);
		}

		editor0.putInt("num", mDefaultVoiceFileList.length);


		// commit writes synchronously and returns false if the write fails, which is reported as
		// -1.
		if(editor0.commit()==false){
			return -1;
		}

		return 0;
	}

	public int initializeUserLexPreference() {
		SharedPreferences prefs = mContext.getSharedPreferences(TOSPEAK_PREFERENCE_USERLEX, Context.MODE_PRIVATE);
		// -1 is the default used when "num" is absent, so an existing count is never reset by
		// repeated calls.
		int num = prefs.getInt("num", -1);

		// 未登録の場合
		if (num == -1) {
			SharedPreferences.Editor	editor1 = prefs.edit();

			editor1.putInt("num", 0);

			// 設定！
			if(editor1.commit()==false){
				return -1;
			}
		}
		return 0;
	}
}
