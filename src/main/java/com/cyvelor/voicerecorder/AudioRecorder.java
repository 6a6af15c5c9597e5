/*
 * Records audio from a caller-supplied AudioRecord on a background thread and encodes it into an
 * MP3 file with LAME. startRecording sets the recording flag and starts the thread. The thread
 * checks the buffer size and recorder state, recreates the file and builds the encoder, then reads
 * PCM in a loop until the flag is cleared. For each read it updates a dB level and, unless paused,
 * encodes and writes the frames. stopRecording clears the flag and waits on this object's monitor
 * until the thread notifies it after closing the file, or after a failed start via endFailedStart.
 * Progress reaches an optional Handler as empty messages with the MSG_RECORD_* codes.
 */
package com.cyvelor.voicerecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import com.cyvelor.common.CustomDialogLogger;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;

public class AudioRecorder {
	/**
	 * Optional receiver of status messages; every send checks it for null, and setHandler may
	 * change it at any time.
	 */
	private Handler handler;
	
	/**
	 * Used as the what code of the empty messages sent to the handler.
	 */
	public static final int MSG_RECORD_STARTED = 0;
	public static final int MSG_RECORD_STOPPED = 1;
	public static final int MSG_RECORD_ERROR = 2;
	
	private String filePath;
	private int sampleRate;
	private int channelConfig;
	private int audioFormat;

	/**
	 * This default is always replaced by the constructor argument.
	 */
	private int bitRate = 32;
	AudioRecord audioRecord;
	private String artist;
	private String title;
	boolean constantBitrate;
	int vbrQuality;

	/**
	 * Volatile because the loop on the recording thread polls it while other threads clear it.
	 */
	private volatile boolean recording = false;
	
	boolean stopped = false;
	/**
	 * Last computed level in dB; callers should trust it only once levelValid is true, which each
	 * start resets.
	 */
	float level = 1.0f;
	boolean levelValid = false;
	volatile boolean paused = false;

	/**
	 * The AudioRecord must already be created; its state is checked on the recording thread, not
	 * here.
	 */
	public AudioRecorder(String filePath, int sampleRate, int channelConfig, int audioFormat, AudioRecord audioRecord, boolean constantBitrate, int bitRate, String artist, String title, boolean ini_mode, int vbrQuality) {
		if(sampleRate <= 0) {
			throw new InvalidParameterException("Invalid sample rate specified.");
		}
		this.filePath = filePath;
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		this.bitRate = bitRate;
		this.audioRecord = audioRecord;
		this.artist = artist;
		this.title = title;
		this.constantBitrate = constantBitrate;
		this.vbrQuality = vbrQuality;
	}
	
	public void startRecording() {
		// Cleared before the running check, so calling this during a paused recording resumes it.
		paused = false;
		if(recording) {
			CustomDialogLogger.debug("start record error: " + "is recording");
			return;
		}
		levelValid = false;
		// Set before the thread starts, so a stopRecording call made right away still sees true
		// and waits.
		recording = true;
		new Thread() {
			public void run() {
				CustomDialogLogger.debug("audio record thread start running");
				// A negative result is an AudioRecord error code, not a size.
				int minBufferSize  = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
				if(minBufferSize < 0) {
					CustomDialogLogger.debug("get min buffer size error:" + minBufferSize);
					if(handler != null) {
						handler.sendEmptyMessage(MSG_RECORD_ERROR);
					}
					endFailedStart(null);
					return;
				}
				AudioRecord record = audioRecord; 
				if(record == null) {
					CustomDialogLogger.debug("recorder null, return");
					if(handler != null) {
						handler.sendEmptyMessage(MSG_RECORD_ERROR);
					}
					endFailedStart(null);
					return;
				} else if(record.getState() == AudioRecord.STATE_UNINITIALIZED) {
					CustomDialogLogger.debug("recorder null, return");
					if(handler != null) {
						handler.sendEmptyMessage(MSG_RECORD_ERROR);
					}
					endFailedStart(null);
					return;
				}
				int channelNum = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
				// getMinBufferSize counts bytes, so this array of shorts holds twice that many
				// bytes.
				final short[] pcmBuffer = new short[minBufferSize];
				// For example, a minBufferSize of 3584 gives 3584 * 4 + 7200 = 21536 bytes.
				final int mp3BufferSize = (int)(minBufferSize * 2 * 2.0 + 7200);
				final byte[] mp3Buffer = new byte[mp3BufferSize];
				
				FileOutputStream os = null;
				AndroidLame androidLame = null;
				try {
					File file = new File(filePath);
					// An existing file at the path is replaced, not appended to.
					if(file.exists()) {
						file.delete();
					}
					file.createNewFile();
					os = new FileOutputStream(new File(filePath));
					// The recorder's actual rate wins when positive, so the encoder input matches
					// the captured data, e.g. 48000 instead of a requested 44100.
					int sr = record.getSampleRate();
					if(sampleRate != sr && sr > 0) {
						sampleRate = sr;
					}

					String brand = Build.MANUFACTURER;
					// Only for manufacturers starting with "sony" does the channel count come from
					// the recorder rather than the channel config.
					if (brand != null && brand.toLowerCase().startsWith("sony")) {
						channelNum = record.getChannelCount();
					}
					// Input and output rates are equal, so LAME does no resampling;
					// constantBitrate turns VBR off.
					LameBuilder builder = new LameBuilder()
						.setInSampleRate(sampleRate)
						.setOutChannels(channelNum)
						.setOutBitrate(bitRate)
						.setOutSampleRate(sampleRate)
						.setQuality(7)
						.setVbrMode(constantBitrate ? LameBuilder.VbrMode.VBR_OFF : LameBuilder.VbrMode.VBR_DEFAUT)
				        .setVbrQuality(vbrQuality)
			            .setScaleInput(1.0f)
						.setId3tagTitle(title)
						.setId3tagArtist(artist)
			            .setAbrMeanBitrate(bitRate);
					if(channelNum == 1) {
						builder.setMode(LameBuilder.Mode.MONO);
					} else {
						builder.setMode(LameBuilder.Mode.STEREO);
					}
					androidLame = builder.build();
				} catch(Exception e) {
					CustomDialogLogger.debug("audio file not found");
					if(handler != null) {
						handler.sendEmptyMessage(MSG_RECORD_ERROR);
					}
					endFailedStart(os);
					return;
				}
				
				try {
					CustomDialogLogger.debug("audioRecord.startRecording");
					record.startRecording();
				} catch(IllegalStateException e) {
					try {
						CustomDialogLogger.debug("start recording error:" + e.toString());
						if(handler != null) {
							handler.sendEmptyMessage(MSG_RECORD_ERROR);
						}
					} finally {
						androidLame.close();
						endFailedStart(os);
					}
					return;
				} catch(Throwable e) {
					androidLame.close();
					endFailedStart(os);
					throw e;
				}
				try {
					if(handler != null) {
						handler.sendEmptyMessage(MSG_RECORD_STARTED);
					}
					Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
					boolean buffered = false;
					int counter = 0;
					// reads at least once, then until recording is cleared
					do {
						int read = 0;
						try {
							// A read that throws counts as an empty read.
							read = record.read(pcmBuffer, 0, minBufferSize);
						} catch(Exception e) {
						}
						if(read > 0) {
							long sum = 0;
							// The mean square of the samples read, summed in a long so loud input
							// does not overflow it.
							for(int i = 0; i < read; i++ ) {
								sum += pcmBuffer[i] * pcmBuffer[i];
							}
							if( sum > 0 ) {
								// For example, two samples of 1000 and -1000 give a sum of
								// 2000000, a mean of 1000000 and 10 * log10 = 60 dB.
								double amplitude = sum / (double)read;
								double valueDb = 10.0 * Math.log10(amplitude);
								if(valueDb != Double.NaN) {
									level = (float)valueDb;
									levelValid = true;
								}
							}
							int bytesEncoded = 0;
							// While paused, audio is still read but not encoded, so it is left out
							// of the file and the encoder's frame count (the VBR tag's) matches it.
							if(!paused && channelConfig == AudioFormat.CHANNEL_IN_MONO) {
								bytesEncoded = androidLame.encode(pcmBuffer, pcmBuffer, read, mp3Buffer);
							} else if(!paused) {
								// Any config other than CHANNEL_IN_MONO takes this path; read
								// counts all samples, so 2048 read samples give 1024 frames per
								// channel.
								bytesEncoded = androidLame.encodeBufferInterLeaved(pcmBuffer, read / 2, mp3Buffer);
							}
							buffered = true;
							// Only what was encoded above is written, so a pause that comes in
							// between does not drop frames the encoder has already counted.
							if(bytesEncoded > 0) {
								if(bytesEncoded > mp3BufferSize) {
									bytesEncoded = mp3BufferSize;
								}
								try {
									os.write(mp3Buffer, 0, bytesEncoded);
								} catch ( java.io.IOException e ) {
									// A write failure ends the loop and is reported; the flush and
									// close below still run.
									if(handler != null) {
										handler.sendEmptyMessage(MSG_RECORD_ERROR);
									}
									break;
								}
							}
						} else {
							// The counter never resets, so once any audio has arrived, empty reads
							// just continue the loop.
							counter++;
							// give up if no audio ever arrived
							if(counter > 10 && !buffered) {
								recording = false;
								if(handler != null) {
									handler.sendEmptyMessage(MSG_RECORD_ERROR);
								}
								break;
							}
						}
					} while(recording);
					CustomDialogLogger.debug("record thread ended");
					// Flushed frames are written only when not paused at the end.
					int flushedBytes = androidLame.flush(mp3Buffer);
					if(flushedBytes > 0 && !paused) {
						if(flushedBytes > mp3BufferSize) {
							flushedBytes = mp3BufferSize;
						}
						try {
							os.write(mp3Buffer, 0, flushedBytes);
						} catch (java.io.IOException e) {
							if(handler != null) {
								handler.sendEmptyMessage(MSG_RECORD_ERROR);
							}					
						}
					}
					try {
						os.close();
					} catch (java.io.IOException e) {
						if(handler != null) {
							handler.sendEmptyMessage(MSG_RECORD_ERROR);
						}					
					}
					// VBR files get their tags rewritten after the stream is closed.
					if( !constantBitrate ) {
						AndroidLame.lameMp3TagsFid(filePath);
					}
					// This wakes stopRecording, which waits on the same monitor. Error paths that
					// return earlier wake it through endFailedStart.
					synchronized(AudioRecorder.this) {
						try {
							AudioRecorder.this.notify();
						} catch(Exception e) {
							CustomDialogLogger.debug("notify stop error" + e);
						}
					}
				} finally {	
					try {
						// Runs whatever ended the loop: the recorder is stopped, the encoder
						// closed and the flag cleared.
						record.stop();
					} catch(Exception e) {
						CustomDialogLogger.debug("audioRecord stopped error:" + e.toString());
					}
					androidLame.close();
					recording = false;
				}
				// Also sent after a loop that ended on an error.
				if(handler != null) {
					handler.sendEmptyMessage(MSG_RECORD_STOPPED);
				}
			}
		}.start();
	}
	
	/**
	 * Ends a start that failed on the recording thread: closes the file if it was opened, clears
	 * recording and wakes a stopRecording that waits for the thread.
	 */
	private synchronized void endFailedStart(FileOutputStream os) {
		if(os != null) {
			try {
				os.close();
			} catch(java.io.IOException e) {
				CustomDialogLogger.debug("close error:" + e);
			}
		}
		recording = false;
		// Runs under this object's monitor because the method is synchronized; with no waiter the
		// notify has no effect.
		notify();
	}

	/**
	 * Blocks the caller until the recording thread finishes; returns at once if not recording.
	 */
	public void stopRecording() {
		paused = false;
		if(recording) {
			CustomDialogLogger.debug("stop record now");
			synchronized(this) {
				recording = false;
				CustomDialogLogger.debug("is recording is false now");
				try {
					// wait releases the monitor, which lets the thread's synchronized notify run.
					wait();
				} catch(Exception e) {
					CustomDialogLogger.debug("wait stop exception" + e);
				}
			}
		}
	}
	
	/**
	 * False until the first buffer with nonzero energy after a start.
	 */
	public boolean hasLevel() {
		return levelValid;
	}

	public String getFilePath() {
		return filePath;
	}

	public float getLevel() {
		return level;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRecording() {
		return recording;
	}
	
	/**
	 * Pausing stops encoding and writes; recording goes on.
	 */
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
