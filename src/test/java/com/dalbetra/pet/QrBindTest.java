/*
 * Drives the QR scan screen in three ways: a camera preview frame that carries a feeder's bind
 * code, a decoded text handed straight to handleDecode, and a denied camera permission. On success
 * the path runs from the frame through decoding to the server's bind, then on to the next screen
 * and into the device cache. The other two tests check the failure toasts. scan() signs in and
 * opens the preview before any frame or code is fed in.
 */
package com.dalbetra.pet;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dalbetra.activity.MipcaActivityCapture;
import com.dalbetra.activity.SectionActivity;
import com.dalbetra.cache.DevicesCache;
import com.galronia.weishibao.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.BluetoothFeeder;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrBindTest extends PetTest {

	/** The scan screen with the camera allowed and its preview on. */
	MipcaActivityCapture scan() throws Exception {
		signIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture a = (MipcaActivityCapture) Host.launch(MipcaActivityCapture.class, null);
		// The preview surface does not come up by itself under the test runner, so surfaceCreated
		// is called with the preview's holder to open the camera that the first test reads back.
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		return a;
	}

	@Test
	public void bindsTheFeederOfAScannedCode() throws Exception {
		MipcaActivityCapture a = scan();
		// The camera is private, so reflection fetches it to learn the preview size that the frame
		// must match.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		a.onPreviewFrame(frame(BluetoothFeeder.bindInfo("PT20180001"), size.width, size.height), camera);
		until(() -> a.isFinishing());
		assertEquals(a.getString(R.string.succedBindDevice), toast());
		assertEquals(SectionActivity.class.getName(), started(a));
		assertEquals("PT20180001", DevicesCache.Instance.getCurDevice().getDeviceCode());
		assertEquals("alice", server.find("Devices", "DeviceCode", "PT20180001").get("Owner").getAsString());
	}

	@Test
	public void aCodeTheServerRejectsShowsTheFailure() throws Exception {
		MipcaActivityCapture a = scan();
		// Decoding is skipped: the text goes straight to the bind step. The stub server turns it
		// down with its own message, which the toast appends after a space to the failure string.
		a.handleDecode("{\"BatchCode\":\"XX\",\"DeviceInfo\":\"{}\"}");
		until(() -> toast() != null);
		assertEquals(a.getString(R.string.failureBindDevice) + " Invalid device information", toast());
		assertEquals(1, DevicesCache.Instance.getDeviceList().size());
	}

	@Test
	public void aCameraThatCannotOpenShowsCannotScan() throws Exception {
		signIn();
		MipcaActivityCapture a = (MipcaActivityCapture) Host.launch(MipcaActivityCapture.class, null);
		// A denied permission finishes the screen at once, so nothing is awaited before the
		// checks.
		a.onRequestPermissionsResult(1000, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.cameraExceptionCannotScan), toast());
	}

	/** A camera preview frame (NV21) that shows the text's QR code. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// Example: a 640x480 preview gives a 480x480 code and a 460800-byte buffer, whose first
		// 307200 bytes are the luma plane.
		int side = Math.min(width, height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] data = new byte[width * height * 3 / 2];
		// Starting all white leaves a light border around the code. Only the luma bytes of dark
		// modules, at y*width+x, are set to 0, so the code fills the top-left square.
		Arrays.fill(data, (byte) 255);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					data[y * width + x] = 0;
				}
			}
		}
		return data;
	}
}
