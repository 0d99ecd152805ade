/*
 * Records microphone audio into one AMR file at a fixed path. start creates the parent folder and
 * a new MediaRecorder, getAmplitude polls it while recording, and stop releases it. The recorder
 * field is null whenever no recording is running, so stop and getAmplitude do nothing harmful when
 * called early or twice.
 */
package com.zalravia.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 用 MediaRecorder 把麦克风录成 AMR 文件
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	/**
	 * 创建上级目录后开始录音
	 */
	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建录音目录: " + dir);
		}
		// The setters run in the order MediaRecorder requires: source, then output format, then
		// encoder and file, then prepare and start.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			// Releasing and clearing the field on a failed prepare or start leaves the object as
			// if start never ran, so a later stop returns at once.
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	/**
	 * 停止录音并释放录音器
	 */
	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 自上次调用以来的最大振幅，未在录音时为 0
	 */
	public double getAmplitude() {
		// The local copy keeps the null check and the call on the same object even if stop clears
		// the field in between.
		MediaRecorder r = recorder;
		if (r == null) {
			return 0;
		}
		try {
			return r.getMaxAmplitude();
		} catch (IllegalStateException e) {
			return 0;
		}
	}
}
