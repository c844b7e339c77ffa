/*
 * Parcelable holder for the engine's startup configuration: data directory, usage-limit file,
 * language dictionary, voice, prosody and synthesis dictionary arrays, and the user-lexicon
 * filenames, names and on/off flags. Instances are built through the constructor or set, which
 * validate with Guava Preconditions, or rebuilt from a Parcel via CREATOR. writeToParcel and
 * readFromParcel must keep the same field order. set stores the caller's array references and the
 * getters return those same arrays.
 */
package jp.co.selletor.tospeakg3v1.jp.exts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public final class ToSpeakInitParams implements Parcelable {

	/**
	 * The Parcelable contract requires this public static CREATOR; it routes unmarshalling through
	 * the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ToSpeakInitParams> CREATOR = new Parcelable.Creator<ToSpeakInitParams>() {
		@Override
		public ToSpeakInitParams createFromParcel (Parcel source) {
			return new ToSpeakInitParams(source);
		}

		@Override
		public ToSpeakInitParams[] newArray (int size) {
			return new ToSpeakInitParams[size];
		}
	};

	private String		mDataDir;
	private String		mUseLimitFilename;

	private String      mLangDicFilename;

	private String[]    mVoiceDicFilenames;
	private String[]    mProsDicFilenames;
	private String[]    mSynDicNames;

	private String[]    mUserLexDicFilenames;
	private String[]    mUserLexDicNames;
	private boolean[]   mUserLexDicUses;

	/**
	 * Leaves every field null until set or readFromParcel fills them, so toString would fail on
	 * the null arrays.
	 */
	public ToSpeakInitParams() {
	}

	public ToSpeakInitParams(String dataDir, String useLimitFilename, String langDicFilename,
							String[] voiceDicFilenames, String[] prosDicFilenames, String[] synDicNames,
							String[] userLexDicFilenames, String[] userLexDicNames, boolean[] userLexDicUses) {
		this.set(dataDir, useLimitFilename, langDicFilename, voiceDicFilenames, prosDicFilenames, synDicNames,
				userLexDicFilenames, userLexDicNames, userLexDicUses);
	}

	private ToSpeakInitParams(Parcel p) {
		this.readFromParcel(p);
	}

	/**
	 * Parcel reads are positional, so this order must match writeToParcel exactly; swapping two
	 * string fields would silently exchange their values.
	 */
	protected void readFromParcel (Parcel p) {
		mDataDir = p.readString();
		mUseLimitFilename = p.readString();

		mLangDicFilename = p.readString();
		mVoiceDicFilenames = p.createStringArray();
		mProsDicFilenames = p.createStringArray();
		mSynDicNames = p.createStringArray();

		mUserLexDicFilenames = p.createStringArray();
		mUserLexDicNames = p.createStringArray();
		mUserLexDicUses = p.createBooleanArray();
	}

	@Override
	public int describeContents () {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		// flags is not consulted; every field is written the same way regardless.
		dest.writeString(mDataDir);
		dest.writeString(mUseLimitFilename);

		dest.writeString(mLangDicFilename);
		dest.writeStringArray(mVoiceDicFilenames);
		dest.writeStringArray(mProsDicFilenames);
		dest.writeStringArray(mSynDicNames);

		dest.writeStringArray(mUserLexDicFilenames);
		dest.writeStringArray(mUserLexDicNames);
		dest.writeBooleanArray(mUserLexDicUses);
	}

	public String getDataDir() {
		return mDataDir;
	}

	public String getUseLimitFilename() {
		return mUseLimitFilename;
	}

	public String getLangDicFilename() {
		return mLangDicFilename;
	}

	public String[] getVoiceDicFilenames() {
		return mVoiceDicFilenames;
	}

	public String[] getProsDicFilenames() {
		return mProsDicFilenames;
	}

	public String[] getSynDicNames() {
		return mSynDicNames;
	}

	public String[] getUserLexDicFilenames() {
		return mUserLexDicFilenames;
	}

	public String[] getUserLexDicNames() {
		return mUserLexDicNames;
	}

	public boolean[] getUserLexDicUses() {
		return mUserLexDicUses;
	}

	public void set(String dataDir, String useLimitFilename, String langDicFilename,
			String[] voiceDicFilenames, String[] prosDicFilenames, String[] synDicNames,
			String[] userLexDicFilenames, String[] userLexDicNames, boolean[] userLexDicUses) {

		// checkArgument throws IllegalArgumentException on false. The voice, prosody and synthesis
		// arrays must be non-empty, while the user-lexicon arrays may be empty. Array lengths are
		// not checked against each other.
		Preconditions.checkArgument(dataDir != null);
		Preconditions.checkArgument(useLimitFilename != null);

		Preconditions.checkArgument(langDicFilename != null);
		Preconditions.checkArgument(voiceDicFilenames != null
				&& voiceDicFilenames.length > 0);
		Preconditions.checkArgument(prosDicFilenames != null
				&& prosDicFilenames.length > 0);
		Preconditions.checkArgument(synDicNames != null
				&& synDicNames.length > 0);

		Preconditions.checkArgument(userLexDicFilenames != null);
		Preconditions.checkArgument(userLexDicNames != null);
		Preconditions.checkArgument(userLexDicUses != null);

		// Fields are assigned only after every check passes, so a rejected call leaves the
		// previous values intact.
		mDataDir = dataDir;
		mUseLimitFilename = useLimitFilename;

		mLangDicFilename = langDicFilename;
		mVoiceDicFilenames = voiceDicFilenames;
		mProsDicFilenames = prosDicFilenames;
		mSynDicNames = synDicNames;

		mUserLexDicFilenames = userLexDicFilenames;
		mUserLexDicNames = userLexDicNames;
		mUserLexDicUses = userLexDicUses;
	}

	@Override
	public String toString() {
		// Each array element is followed by a comma, including the last, so {"a","b"} prints as
		// "{a,b,}"; booleans print as true or false.
		StringBuilder s = new StringBuilder();
		s.append("dataDir:");
		s.append(mDataDir);
		s.append("\nuseLimitFilename:");
		s.append(mUseLimitFilename);

		s.append("\nlangDicFilename:");
		s.append(mLangDicFilename);
		s.append("\nvoiceDicFilenames:{");
		for(int i=0;i<mVoiceDicFilenames.length;i++) {
			s.append(mVoiceDicFilenames[i]);
			s.append(",");
		}
		s.append("}");
		s.append("\nprosDicFilenames:{");
		for(int i=0;i<mProsDicFilenames.length;i++) {
			s.append(mProsDicFilenames[i]);
			s.append(",");
		}
		s.append("}");
		s.append("\nsynDicNames:{");
		for(int i=0;i<mSynDicNames.length;i++) {
			s.append(mSynDicNames[i]);
			s.append(",");
		}
		s.append("}");

		s.append("\nuserLexDicFilenames:{");
		for(int i=0;i<mUserLexDicFilenames.length;i++) {
			s.append(mUserLexDicFilenames[i]);
			s.append(",");
		}
		s.append("}");
		s.append("\nuserLexDicNames:{");
		for(int i=0;i<mUserLexDicNames.length;i++) {
			s.append(mUserLexDicNames[i]);
			s.append(",");
		}
		s.append("}");
		s.append("\nuserLexDicUses:{");
		for(int i=0;i<mUserLexDicUses.length;i++) {
			s.append(mUserLexDicUses[i]);
			s.append(",");
		}
		s.append("}");

		return s.toString();
	}
}
