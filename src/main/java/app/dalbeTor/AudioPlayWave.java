/*
 * Plays a WAV file bundled on the classpath on a daemon thread. It streams the file in 4 KB chunks
 * to a sound line and logs any failure instead of throwing.
 */
package app.dalbeTor;

import app.utils.LogManagerControl;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * 播放新消息提示音
 */
public class AudioPlayWave {

	private static final String VOICE = "/res/sound/message.wav";

	/**
	 * 在后台线程播放提示音；没有声音设备等任何播放失败都忽略
	 */
	public static void playVoice() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try (AudioInputStream in = AudioSystem.getAudioInputStream(
						new BufferedInputStream(AudioPlayWave.class.getResourceAsStream(VOICE)))) {
					AudioFormat format = in.getFormat();
					SourceDataLine line = AudioSystem.getSourceDataLine(format);
					try {
						line.open(format);
						line.start();
						byte[] buf = new byte[4096];
						int len;
						// read returns -1 at the end of the stream, which ends the loop.
						while ((len = in.read(buf)) > 0) {
							line.write(buf, 0, len);
						}
						// drain waits until the buffered audio has played; closing the line
						// without it would cut off the end of the sound.
						line.drain();
					} finally {
						line.close();
					}
				} catch (Exception e) {
					LogManagerControl.ShowLog("AudioPlayWave", "播放提示音失败:" + e);
				}
			}
		});
		// A daemon thread, so a sound that is still playing does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}
}
