/*
 * Opens the camera once the preview surface exists and asks for one preview frame at a time. Each
 * frame goes to a "decode" HandlerThread, which runs a ZXing QR reader on it and posts the outcome
 * to mHandler. A failed frame leads to a request for another frame. A success beeps, opens
 * QRCodeResultActivity with the text under "result", and finishes this activity. mDecoding ensures
 * only one frame is handed to the decoder at a time, and the camera is released both when the
 * surface is destroyed and in onDestroy.
 */
package com.cyvidor.cjreader.ui.discover.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code: the camera's preview frames are decoded one at a time on a worker thread until
 * one holds a code, whose text QRCodeResultActivity then shows.
 */
public class QRCodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Set when a frame is handed to the decoder and cleared by the decode thread. While it is set,
	 * incoming frames are dropped.
	 */
	private boolean mDecoding = false;

	/**
	 * Created with the looper of the thread that constructs the activity, so decode results are
	 * handled there rather than on the decode thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				onDecoded((String) msg.obj);
				break;
			case R.id.decode_failed:
			// A restart is handled the same way as a failed decode: both simply ask for the next
			// frame.
			case R.id.restart_preview:
				requestFrame();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_capture);
		findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		// Bound to the decode thread's looper, so decoding runs off the thread that receives
		// preview frames.
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// arg1 and arg2 carry the preview width and height set in onPreviewFrame.
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any IOException or RuntimeException from opening or attaching the camera, including
			// a null result on a device without a back camera, ends in a toast and no scanning.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// Starts the loop. After this first frame, a new frame is requested only after the
			// previous decode reports back.
			requestFrame();
		} catch (IOException | RuntimeException e) {
			DebugLog.e("camera: " + e);
			showToast("无法打开相机", Toast.LENGTH_LONG);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void requestFrame() {
		if (mCamera != null) {
			// A one-shot callback fires for a single frame and must be set again for each frame,
			// so frames are taken only as fast as they are decoded.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecoding || data == null) {
			return;
		}
		mDecoding = true;
		// The preview size is read for each frame and passed along so the decoder knows the
		// buffer's dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** Looks for a QR code in the frame's luminance (the Y plane of the preview). */
	private void decode(byte[] data, int width, int height) {
		Message msg;
		try {
			// The crop covers the whole frame, and only the leading width × height luminance bytes
			// of the buffer are read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			msg = mHandler.obtainMessage(R.id.decode_succeeded, result.getText());
		} catch (ReaderException | IllegalArgumentException e) {
			msg = mHandler.obtainMessage(R.id.decode_failed);
		}
		// Cleared before the result is posted, so the next requested frame is accepted.
		mDecoding = false;
		msg.sendToTarget();
	}

	private void onDecoded(String text) {
		DebugLog.d("QR code: " + text);
		beep();
		Intent intent = new Intent(this, QRCodeResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing takes the scanner off the back stack once the result screen has been started.
		finish();
	}

	private void beep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each beep's player releases itself when the sound ends.
					mp.release();
				}
			});
			player.start();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The frame callback is cleared before the camera is stopped and released.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		closeCamera();
		// Stops the decode looper, so messages still queued there are not handled.
		mDecodeThread.quit();
		super.onDestroy();
	}
}
