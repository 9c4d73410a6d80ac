/*
 * Scans a QR code from the back camera and returns its text. The camera is opened in onResume once
 * permission is held and released in onPause; preview starts only when both the camera and the
 * surface exist, whichever arrives second. Frames are requested one at a time and decoded on the
 * thread that opened the camera; a failed decode asks for the next frame, a success ends the
 * screen with the result.
 */
package com.brasadex.app.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.brasadex.R;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码：打开相机预览，逐帧识别，识别成功后以RESULT_OK返回，extra "result"为二维码内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 1;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks; tells openCamera whether the surface is already ready.
	 */
	private boolean hasSurface;
	private int previewWidth;
	private int previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		if (!hasCameraPermission()) {
			// Reached only on API 23 and later, since hasCameraPermission is true below that.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 授权后界面会再次onResume，此时打开相机
		if (hasCameraPermission()) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void openCamera() {
		// onResume may run several times, so an already open camera is kept.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open returns null when no back-facing camera exists and throws when the
			// camera is busy or blocked; both cases end the screen.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Read after the focus change; frames keep this width and height, because
		// setDisplayOrientation below turns only the on-screen preview, not the frame data.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// 竖屏显示
		camera.setDisplayOrientation(90);
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CaptureActivity", "setPreviewDisplay", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback stops any pending frame; setting camera to null makes
			// onPreviewFrame skip asking for another frame and lets openCamera reopen on resume.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览帧（NV21，前width*height字节为亮度）识别二维码：成功则返回结果，否则等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
					0, 0, previewWidth, previewHeight, false);
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的二维码
		}
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// Starts preview if the camera opened before the surface was ready.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
