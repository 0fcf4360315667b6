/*
 * QR scanner. It opens the camera once the preview surface exists, asks for one preview frame at a
 * time, and decodes each frame with ZXing on a worker thread. CaptureHandler then either asks for
 * the next frame after a failure or acts on the decoded text. The camera opens in onResume or in
 * surfaceCreated, whichever comes later, and is released in onPause.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;

/**
 * 扫一扫（WebHomeActivity 打开，不等结果）：相机预览，逐帧解码二维码，扫到网址就在 WebCommon 中打开，
 * 其他内容以提示显示，然后关闭。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	private SurfaceView preview_view;
	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume opens the camera directly only
	 * when the surface already exists.
	 */
	private boolean hasSurface;
	private Camera camera;
	private MultiFormatReader multiFormatReader;
	private CaptureHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.top_back_btn).setOnClickListener(this);
		multiFormatReader = new MultiFormatReader();
		handler = new CaptureHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// Otherwise surfaceCreated opens the camera once the surface is ready, because the
			// preview needs it.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Guards against opening the camera twice when both onResume and surfaceCreated reach this
		// method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null on a device without a back-facing camera.
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The first frame request starts the decode loop, and each failed decode asks for
			// exactly one more frame.
			requestFrame();
		} catch (IOException e) {
			e.printStackTrace();
			closeCamera();
		} catch (RuntimeException e) {
			// The camera is missing or in use.
			e.printStackTrace();
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no further frames are delivered during release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Asks for the next preview frame; one frame is decoded at a time.
	 */
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame bytes are laid out at the preview size, so that size is passed to the decoder.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * Decodes one YUV (NV21) preview frame on a worker thread; the handler gets decode_succeeded
	 * with the text, or decode_failed.
	 */
	public void decode(final byte[] data, final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The crop is the whole frame (offset 0,0, full width and height) and is not
				// mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width,
						height, 0, 0, width, height, false);
				try {
					Result result = multiFormatReader.decodeWithState(new BinaryBitmap(
							new HybridBinarizer(source)));
					// The handler was created on the main thread, so the result is handled there.
					handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
				} catch (ReaderException e) {
					handler.sendEmptyMessage(R.id.decode_failed);
				} finally {
					// The same reader is reused for every frame, so its state is reset after each
					// attempt.
					multiFormatReader.reset();
				}
			}
		}).start();
	}

	/**
	 * 处理扫描结果
	 */
	private void handleDecode(String text) {
		if (text == null || text.length() == 0) {
			Utils.showToast(this, "扫描失败!", 2000);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Utils.goOtherPage(this, WebCommon.class, text, "扫一扫");
		} else {
			Utils.showToast(this, text, 2000);
		}
		// Finishes after any result, empty text included, so one scan ends the screen.
		finish();
	}

	class CaptureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed:
				// A failed frame loops back here, and scanning continues until a code is read or
				// the screen is closed.
				requestFrame();
				break;
			default:
				break;
			}
		}
	}
}
