/*
 * Implements a speech recognition engine that records microphone audio itself and streams it to an
 * HTTP recognition server instead of using the platform recognizer. start stores the listener and
 * runs the looper runnable on a new thread. That thread reads 16 kHz mono PCM in chunks, passes
 * each chunk to the native voice activity detector, and writes chunks into a chunked POST a fixed
 * number of chunks behind capture. It then reads the JSON reply and hands parseAsrResult's text to
 * the listener. mOnRecognitionListener is the state shared between start and the worker thread.
 * MyRecognitionListener, encodeFlac and recognizeByVDR offer a platform callback wrapper and a
 * one-shot upload path.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.sony;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.draratro.csx.sagent.speech_recognizer_ex.BaseSpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SonySpeechRecognizerExEngine extends BaseSpeechRecognizerExEngine
{
    /**
     * lib load
     */
    static
    {
        // The native methods below resolve against this library, so it has to be loaded before any
        // of them is called.
        System.loadLibrary("vaddnn");
    }

    /**
     * native
     */
    public native int VadDnnGetHandle();
    /**
     * Callers treat a return of 0 as success and anything else as failure.
     */
    public native int VadDnnInitialize( int handle,String dir);
    public native int VadDnnLoadStats(int handle,String path);
    /**
     * The caller uses twice size[0] as the byte length of each audio chunk.
     */
    public native int VadDnnGetBufferSize( int handle,int[] size);
    /**
     * Called once per captured chunk: vad[0] receives the current speech flag and inBufferSize[0]
     * a count the caller later uses to trim trailing chunks.
     */
    public native int VadDnnProcess( int handle,byte[] in, int mode,float[] vadprob,int vad[],int[]inBufferSize);
    public native int VadDnnFinalize( int handle);
    public native int VadDnnGetRawVad(int hnd, float[] vadprob,float out[]);
    public native int FlacInitialize( );
    public native int FlacFinalize( int hnd);
    public native int FlacPutData( int hnd, byte[] inPcm,int inPcmLen );
    public native int FlacGetOutDataSize(int hnd );
    /**
     * outRawFlacOctLen[0] carries a length into the call; encodeFlac fills it from
     * FlacGetOutDataSize first.
     */
    public native int FlacGetData(int hnd, byte[] outRawFlacOct,int outRawFlacOctLen[] );


    /**
     * Logger
     */
    private static final Logger LOGGER = 
        LoggerFactory.getLogger(
            SonySpeechRecognizerExEngine.class.getSimpleName());

    /**
     * 録音ファイルパス
     */
    private String mRecordingFilePath;

    /**
     * 認識結果のリスナ
     */
    private OnRecognitionListener mOnRecognitionListener;

    /**
     * コンテキスト
     */
    private final Context mContext;

    /**
     * エンジン種別
     */
    private final SpeechRecognizerExEngineType mEngineType;

	/**
	 * Body of the worker thread started by start; each run does one full capture, upload and
	 * recognition cycle and ends by reporting to the listener through onError or onResult.
	 */
	Runnable looper = new Runnable(){
		public void run()
		{
			int				vadHnd			= 0;
			int[]			vsad			= new int[1];
			float[]			voicepower		= new float[512];
			byte[][]		audio;
			AudioRecord		audioRec		= null;
			int				audioLen;
			int[]			bufferSize			= new int[1];
			int				result;
			// One-element array so parseAsrResult can hand its text back by writing into it.
			String []		recText			= new String[1];
			HttpURLConnection connection	= null;
			InputStream inStream;
			OutputStream writer				= null;
			// Tracks whether the recorder is running, so the cleanup after the try knows whether
			// it must stop it before releasing it.
			boolean			rec				= false;

			int SoundSource=MediaRecorder.AudioSource.MIC;
			int SampleRate =16000;
			int ChannelConfig =AudioFormat.CHANNEL_IN_MONO;
			int AudioFormatPCM =AudioFormat.ENCODING_PCM_16BIT;
			// Upper bound on recorded audio in milliseconds, compared against elapsed.
			int time_length =10000;

			// Number of chunks captured before sending begins; from then on sending trails
			// capture, so trailing chunks can still be withheld after end of speech.
			int interval=30;

			// Ring size of the audio buffer; indexes are taken with &(fill-1), so it must be a
			// power of two, and it must exceed interval so unsent chunks are not overwritten. With
			// 32, chunk 33 goes to slot 33&31 = 1.
			int fill=32;

			int size;
			int idx;
			int count=0;
			int sent=0;
			int elapsed=0;
			int recorded=0;
			boolean endOfSpeech=false;
			int lastVad=0;

			try
			{
				size=AudioRecord.getMinBufferSize( SampleRate, ChannelConfig, AudioFormatPCM);
				audioRec =new AudioRecord(SoundSource, SampleRate, ChannelConfig, AudioFormatPCM, size*2);

				// Raises this worker thread to audio priority so reads keep pace with capture.
				android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				vadHnd = VadDnnGetHandle();

				// A failure here is thrown so that the cleanup, the error report and VadDnnFinalize
				// below still run.
				if( 0!=(result = VadDnnInitialize( vadHnd, null)) )
				{
					LOGGER.debug("[ERR] VadDnnInitialize() failed ({})",result);
					throw new IOException("VadDnnInitialize failed");
				}
				if( 0!=VadDnnGetBufferSize( vadHnd, bufferSize ) )
				{
					throw new IOException("VadDnnGetBufferSize failed");
				}

				// Two bytes per 16-bit sample.
				audioLen = bufferSize[0]*2;
				audio = new byte[fill][audioLen];

				// The request settings below must all be applied before connect() is called.
				connection= (HttpURLConnection)new URL(getAsrUrl("http://203.0.113.24:3000/recognize?timeout=10&lang=ja_JP")).openConnection();

				//------------------------------------------------------------------------------------------
				// 前準備
				//------------------------------------------------------------------------------------------
				//ヘッダ, レスポンス
				connection.setRequestMethod("POST");                                  //Post送信
				// Declares raw PCM at 16000 Hz, matching the AudioRecord settings above; the body
				// is streamed because its length is unknown until speech ends.
				connection.setRequestProperty( "Content-Type","audio/x-raw; rate=16000" );
				connection.setRequestProperty( "Transfer-Encoding","chunked" );
				connection.setRequestProperty( "Connection","close" );

				//動作
				connection.setDoInput( true );                                        //InputStreamで受信するかどうか
				connection.setDoOutput( true );                                       //OutputStreamでPOSTデータを送信するかどうか
				connection.setUseCaches( false );                                     //キャッシュするかどうか

				//タイムアウト
				connection.setConnectTimeout( 5*1000 );                               //接続時のタイムアウト設定
				connection.setReadTimeout( 10*1000 );                                 //レスポンス受信後のタイムアウト設定

				connection.connect();

				writer = new BufferedOutputStream(connection.getOutputStream() );

				// Both callbacks run on this worker thread, not on the thread that called start.
				mOnRecognitionListener.onPreRecognition();

				mOnRecognitionListener.onReadyForSpeech();

				audioRec.startRecording();
				rec=true;
				LOGGER.debug("start recording");

				// 録音開始直後の 9600 バイトは読み捨てる
				for(idx=9600;idx>0;)
				{
					// read returns a byte count, so whole chunks are read until at least 9600
					// bytes are gone; at 32000 bytes per second that is 300 ms, or slightly more
					// when audioLen does not divide 9600.
					idx-=audioRec.read( audio[0], 0, audioLen);
				}

				// VAD が発話終了を検出するか time_length [ms] 経過するまで録音する。
				// 録音データは interval チャンク遅れでサーバへ送信する。
				while( !endOfSpeech && elapsed<time_length )
				{
					// Ring slot for this chunk; with fill 32, count 40 uses slot 8.
					size=count&(fill-1);

					audioRec.read( audio[size], 0, audioLen);
					recorded += audioLen;
					// 32000 is bytes per second for 16 kHz, 16-bit mono, so 160000 recorded bytes
					// give 5000 ms.
					elapsed = recorded*1000/32000;

					int[] vad = new int[1];
					VadDnnProcess( vadHnd, audio[size], 0, voicepower, vad, vsad);

					// End of speech is the falling edge: the previous chunk was flagged as speech
					// and this one is not, so silence before anyone speaks does not end the loop.
					if( 0<lastVad && 0==vad[0] )
					{
						endOfSpeech=true;
					}
					lastVad=vad[0];

					count++;
					// After the 30th chunk, chunk 0 is written and sent becomes 1; from then on
					// one chunk is written per chunk captured, so count minus sent stays at
					// interval minus 1 after each write.
					if( count>=interval )
					{
						writer.write( audio[sent&(fill-1)], 0, audioLen );
						sent++;
					}
				}

				// 末尾の 20 を超える分は最大 30 チャンクまで送信対象から外す
				if( vsad[0]>20 )
				{
					// If vsad[0] is 35, over is 15 and count drops by 15; if it is 60, the drop is
					// capped at 30.
					int over=vsad[0]-20;
					count-= over>30 ? 30 : over;
				}
				// Sends the withheld chunks from sent up to the trimmed count; nothing is sent
				// when the trim brings count to or below sent.
				for( ; sent<count; sent++)
				{
					writer.write( audio[sent&(fill-1)], 0, audioLen );
				}
				// Closing the output stream ends the chunked body, which the server needs before
				// it replies.
				writer.flush();
				writer.close();
				audioRec.stop();
				audioRec.release();
				// Nulled and rec cleared so the shared cleanup after the try neither stops nor
				// releases the recorder a second time.
				audioRec = null;
				rec=false;

				mOnRecognitionListener.onEndOfSpeech();

				// The reply goes into a fixed 1024-byte buffer; reading ends at end of stream or
				// once the buffer is full, because a zero-length read returns 0.
				byte[] response = new byte[1024];
				inStream = new BufferedInputStream(connection.getInputStream());
				int total=0;
				// Read errors are only logged, and whatever bytes arrived are still parsed.
				try
				{
					int read;
					do
					{
						read=inStream.read( response, total, response.length-total);
						if( read>0 )
						{
							total+=read;
						}
					}
					while( read>0 );
				}
				catch(Exception e)
				{
					LOGGER.debug("[ERR]" + e);
				}
				finally
				{
					inStream.close();
				}
				connection.disconnect();

				// parseAsrResult always stores either text or its placeholder, so recText[0] is
				// non-null from here on.
				parseAsrResult( response, recText);
			}
			catch(final Exception e)
			{
				// Failures in setup, recording, upload or reply all land here, and the cleanup
				// below then releases whatever had been created.
				LOGGER.debug("[ERR]" + e);
			}

			// Three cases: recording started but the normal path did not stop it, so stop then
			// release; the recorder was built but never started; or the normal path already
			// released it and set it to null.
			if(true==rec)
			{
				audioRec.stop();
				audioRec.release();
			}
			else if(null!=audioRec)
			{
				audioRec.release();
			}
			// On the normal path writer was already closed above; an IOException from closing is
			// only logged.
			if(null!=writer)
			{
				try
				{
					writer.close();
				}
				catch(IOException e)
				{
					LOGGER.debug("[ERR]" + e);
				}
			}
			if(null!=connection)
			{
				connection.disconnect();
			}

			// recText[0] stays null if parsing was never reached; that failure is reported through
			// onError instead of onResult. The confidence is fixed at 1.
			List<String> candidates = new ArrayList<String>();
			List<Integer> confidences = new ArrayList<Integer>();
			candidates.add(recText[0]);
			confidences.add(1);

			if(null==recText[0])
			{
				mOnRecognitionListener.onError(SpeechRecognizerErrorType.ERROR_UNKNOWN);
			}
			else
			{
				mOnRecognitionListener.onResult(candidates, confidences);
			}

			// vadHnd stays 0 if the failure came before VadDnnGetHandle, and only a positive
			// handle is finalized.
			if( vadHnd>0 ) VadDnnFinalize( vadHnd);
		}
	};
    /**
     * Creates a new engine.
     * @param context A valid context
     * @param engineType Engine type, only SONY is supported.
     */
    public SonySpeechRecognizerExEngine(
        Context context, SpeechRecognizerExEngineType engineType)
    {
        // Any engine type other than the single accepted case throws before a field is set.
        switch (engineType)
        {
            case SONY:
                break;
            default:
                throw new SpeechRecognizerExUnsupportedEngineTypeException(
                    engineType.toString());
        }
        mContext = context;
        mEngineType = engineType;
    }

//*************************************************************************************
//音声認識APIの戻り値から音声認識結果を取り出す
//結果は str[0] に格納する（取り出せない場合は "no result"）
//引数：		camsFeedBack	：音声認識APIの戻り値データ
//			str				：音声認識結果の格納先
//*************************************************************************************
    private void parseAsrResult(byte[] camsFeedBack, String []str )
    {
    	String recText ="";

		try
        {
	    	// Decodes the whole buffer as UTF-8 and expects the best text at
	    	// hypotheses[0].utterance, e.g. {"hypotheses":[{"utterance":"a b"}]} yields ab.
	    	final String jsonstr = new String( camsFeedBack, Charsets.UTF_8 );

		    JSONObject jObject = new JSONObject(jsonstr);
		    JSONArray jHypotheses = jObject.getJSONArray("hypotheses");
			JSONObject jUtterance = jHypotheses.getJSONObject(0);
			recText = jUtterance.getString("utterance");

			// Runs of spaces are removed entirely rather than collapsed.
			recText = recText.replaceAll(" +", "");
        }
        catch(Exception e)
        {
            // A parse failure leaves recText empty, so it falls through to the placeholder below.
            LOGGER.debug("[ERR]" + e);

        }

		// A blank utterance is treated the same as a parse failure.
		if(recText.length() > 0)
		{

			str[0]= recText;
		}
		else
		{
			str[0]= new String("no result");
		}
    }

    /**
     * The recognition server: the "asr_url" setting of the "speech_recognizer_ex" preferences
     * when set, otherwise the given address.
     */
    private String getAsrUrl(String defaultUrl)
    {
        // Read on every call, so a changed setting takes effect on the next recognition.
        return mContext.getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE)
            .getString("asr_url", defaultUrl);
    }

    @Override
    public SpeechRecognizerExEngineType getEngineType()
    {
        return mEngineType;
    }

    @Override
    public String getSaveFilePathName()
    {
        return mRecordingFilePath;
    }

    @Override
    public void setSaveFilePathName(String recordingFilePathName)
    {
        mRecordingFilePath = recordingFilePathName;
    }

    @Override
    public void start(
        Locale locale,
        String recordingFilePathName,
        ResponseComplexity responseComplexity,
        OnRecognitionListener listener)
    {
        LOGGER.debug("start({})", getIetfLanguageTag(locale));
        // The listener has to be stored before the thread starts because the worker reads this
        // field; locale is only logged and the other arguments are not used. Each call starts a
        // new, independent thread.
        mOnRecognitionListener = listener;
        (new Thread(looper)).start();
    }

	private void startRecognize(Locale locale, OnRecognitionListener listener, String recordingFilePathName)
	{

   	    // 音声認識開始の通知を送出する
        listener.onPreRecognition();


        buildRecordingFilePathName(mRecordingFilePath, recordingFilePathName);

	}

    /**
     * Joins language and country with a hyphen, so the locale ja_JP gives ja-JP; a locale with a
     * country but no language gives an empty string.
     */
    private static String getIetfLanguageTag(Locale locale)
    {
        StringBuilder stringBuilder = new StringBuilder();

        final String language = locale.getLanguage();

        if (null != language && 0 < language.length())
        {
            stringBuilder.append(language);

            final String country = locale.getCountry();

            if (null != country && 0 < country.length())
            {
                stringBuilder.append('-');
                stringBuilder.append(country);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void stop()
    {
        // Only logs, so a running worker thread is not interrupted; it ends on its own at end of
        // speech or at the time limit.
        LOGGER.debug("stop()");
    }

    @Override
    public void close()
    {
        LOGGER.debug("close()");
        // Delegates to stop, so the worker likewise keeps running.
        stop();
    }

    /**
     * Return SpeechRecognizerErrorType for ERROR_XXX; always ERROR_UNKNOWN.
     * @param errorId The one of SpeechRecognizer#ERROR_XXX
     * @return SpeechRecognizerErrorType
     */
    private static SpeechRecognizerErrorType getReasonForError(final int errorId)
    {
        return SpeechRecognizerErrorType.ERROR_UNKNOWN;
    }

    /**
     * SpeechRecognizer.RecognitionListener wrapper class
     */
    public class MyRecognitionListener implements RecognitionListener
    {

        private final OnRecognitionListener mOnRecognitionListener;

        private final File mFile;

        private final String mRecordingFilePathName;

        private ByteArrayOutputStream mRecordingBuffer;

        /**
         * A null path disables buffering: mFile stays null, so onReadyForSpeech creates no buffer.
         */
        public MyRecognitionListener(
            OnRecognitionListener listener,
            String recordingFilePathName)
        {
            mOnRecognitionListener = listener;
            mFile = null == recordingFilePathName ? null : new File(recordingFilePathName);
            mRecordingFilePathName = recordingFilePathName;
        }

        @Override
        public void onReadyForSpeech(Bundle params)
        {
            LOGGER.debug("RecognitionListener#onReadyForSpeech()");
            LogWriter.writePerformanceLog(
                TransitTimeClientKey.C_MyRecognitionListener_onReadyForSpeech);   // 性能ログ

            mOnRecognitionListener.onReadyForSpeech();

            // Cleared first so audio from an earlier session is not carried into this one.
            mRecordingBuffer = null;

            // 録音データの保存が指定されている場合は、バッファを初期化する。
            if (null != mFile)
            {
                mRecordingBuffer = new ByteArrayOutputStream();
            }
        }

        @Override
        public void onBeginningOfSpeech()
        {
            LOGGER.debug("RecognitionListener#onBeginningOfSpeech()");
            LogWriter.writePerformanceLog(
                TransitTimeClientKey.C_MyRecognitionListener_onBeginningOfSpeech);   // 性能ログ

            mOnRecognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB)
        {

            // The dB value is truncated toward zero for the int callback, so -2.7 becomes -2.
            mOnRecognitionListener.onRmsChanged((int)rmsdB);

        }

        @Override
        public void onBufferReceived(byte[] buffer)
        {
            LOGGER.debug("RecognitionListener#onBufferReceived()");

            // Audio is appended only when a path was given; a write failure shows a long toast
            // instead of propagating.
            if (null != mRecordingBuffer)
            {
                try
                {
                    mRecordingBuffer.write(buffer);
                }
                catch (IOException e)
                {
                    Toast.makeText(mContext,
                        String.format("音声をバッファに保存できません。"),
                        Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onEndOfSpeech()
        {
            LOGGER.debug("RecognitionListener#onEndOfSpeech()");
            LogWriter.writePerformanceLog(
                TransitTimeClientKey.C_MyRecognitionListener_onEndOfSpeech);   // 性能ログ

            mOnRecognitionListener.onEndOfSpeech();

            if (null != mRecordingBuffer)
            {
                mRecordingBuffer.size();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults)
        {
            LOGGER.debug("RecognitionListener#onPartialResults()");
        }

        @Override
        public void onEvent(int eventType, Bundle params)
        {
        }

        @Override
        public void onResults(Bundle results)
        {

            LOGGER.debug("RecognitionListener#onResults()");
            LogWriter.writePerformanceLog(
                TransitTimeClientKey.C_MyRecognitionListener_onResults);   // 性能ログ

        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
        public void onError(int error)
        {
            // Every platform error code is mapped through getReasonForError to the same unknown
            // type.
            mOnRecognitionListener.onError(getReasonForError(error));
        }
    }


    /**
     * Encodes all sz bytes with a new native encoder; returns 0 with the encoded length in
     * sz_out[0] and the data in enc, -1 if no handle was obtained, or -2 if the data was rejected.
     */
    private int encodeFlac( byte[] inbytes, int sz, byte[] enc, int[] sz_out )
    {
    	int ret=-1;
    	int handle = FlacInitialize();
    	if(0!=handle)
    	{
	    	if( 0!=FlacPutData( handle, inbytes, sz) )ret=-2;
	    	else
	    	{
	    		sz_out[0]=FlacGetOutDataSize( handle );
	    		FlacGetData( handle,enc, sz_out);
	    		FlacFinalize( handle );
	    		ret=0;
	    	}
    	}

    	return ret;
    }


    //============================================================================================
    private void recognizeByVDR( byte[] inbuf, int size, String[] outRecog)
    {
        // Sends the whole buffer in one POST and pulls out the utterance by scanning the text
        // rather than parsing JSON.
        try
        {
        	String endPoint = getAsrUrl("http://asr.example:3000/recognize?timeout=10&lang=ja-JP");
            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(endPoint);
            httppost.setHeader( "Content-Type", "audio/x-wav; rate=16000" );

            ByteArrayEntity bae = new ByteArrayEntity(inbuf);
            httppost.setEntity(bae);

            HttpResponse httpResponse = httpclient.execute(httppost);

            String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            byte[] aryResult = strResult.getBytes("UTF-8");
			int nStart;
			int nEnd;
        	int nResult;
        	int i;

        	LOGGER.debug("recog result: " + strResult);

        	// The scan starts 10 characters past the match, one past the nine letters of the key,
        	// which lands just past its closing quote in "utterance":"abc"; the next quote found
        	// opens the value.
        	nResult = strResult.indexOf("utterance");
        	if(nResult >= 0)
        	{

		        for(nStart = nResult + 10; nStart < strResult.length() ; nStart++)
		        {
		        	if(aryResult[nStart] == '\"')
		        	{
		        		break;
		        	}
		        }

		        // 開始の引用符が無い場合は開始・終了とも 0 とする
		        if(nStart >= strResult.length())
		        {
		        	nStart = 0;
		        	nEnd = 0;
		        }
		        else
		        {
		        	nStart = nStart + 1;
		        	for(nEnd = nStart; nEnd < strResult.length(); nEnd++)
		        	{
		        		if(aryResult[nEnd] == '\"')
		        		{
		        			break;
		        		}
		        	}
		        	// 終了の引用符が無い場合は終了を 0 とする
		        	if(nEnd >= strResult.length())
		        	{
		        		nEnd = 0;
		        	}
		        }

				// When the opening quote is missing both bounds are 0, so the result is an empty
				// string.
				byte[] recBytes = new byte[ nEnd - nStart ];
		        for(nResult = 0, i = nStart; i < nEnd; i++)
		        {
		        	recBytes[ nResult++ ] = aryResult[ i ];
		        }


		        outRecog[0] = new String(recBytes,"UTF-8");
		        // Every single space is removed, so runs of spaces vanish as well.
		        outRecog[0]=outRecog[0].replaceAll(" ","");
		        // One specific recognized phrase is replaced with a fixed alternative.
		        if(outRecog[0].equals("今日は"))
		        {
		        	outRecog[0] = null;
		        	outRecog[0]= new String("こんにちは");
		        }
        	}
        	else
        	{
        		// A reply with no utterance key gives an empty string, while an IOException leaves
        		// outRecog[0] unchanged.
        		outRecog[0]= new String("");
        	}
        }
        catch (IOException e)
        {
			LOGGER.debug("[ERR] failed to connect server");
        }
    }
}
