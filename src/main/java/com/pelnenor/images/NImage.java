/*
 * Wraps a native image handle and exposes its size, stride, pixel format, resolution and display
 * info through native calls, each checked with NResult.check. The factories create an image empty,
 * from a file, from another image or from Java pixels, and all hand the new handle to wrap, which
 * makes the Java object or releases the handle on failure. The way back to Java or Android reads
 * stride-sized rows with copyPixels and unpacks them either as gray bytes or as 0xRRGGBB ints,
 * skipping any padding past the row width.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

/**
 * A native image: its pixels in rows of stride bytes, in one pixel format, with its resolution.
 */
public final class NImage extends NObject {

	static {
		// Binds the native methods below to the library and registers the type with a type-of
		// callback and a factory that wraps a handle with claimHandle false.
		Native.register(NImage.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NImageTypeOf(rhValue); }
		}, NImage.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NImage(handle, false); }
		}, NImageInfo.class);
	}

	private static native int NImageTypeOf(HNObjectByReference rhValue);
	private static native int NImageCreate(int pixelFormat, int width, int height, int stride, HNObjectByReference rhValue);
	private static native int NImageCreateFromData(int pixelFormat, int width, int height, int stride, byte[] pixels, int srcStride, HNObjectByReference rhValue);
	private static native int NImageCreateFromFileN(HNString fileName, HNObjectByReference rhValue);
	private static native int NImageCreateFromImage(int pixelFormat, int stride, HNObject hImage, HNObjectByReference rhValue);
	private static native int NImageGetWidth(HNObject handle, IntByReference rValue);
	private static native int NImageGetHeight(HNObject handle, IntByReference rValue);
	private static native int NImageGetStride(HNObject handle, IntByReference rValue);
	private static native int NImageGetPixelFormat(HNObject handle, IntByReference rValue);
	private static native int NImageGetHorzResolution(HNObject handle, FloatByReference rValue);
	private static native int NImageSetHorzResolution(HNObject handle, float value);
	private static native int NImageGetVertResolution(HNObject handle, FloatByReference rValue);
	private static native int NImageSetVertResolution(HNObject handle, float value);
	private static native int NImageGetInfo(HNObject handle, HNObjectByReference rhValue);
	private static native int NImageCopyPixels(HNObject handle, byte[] pixels, int size);

	private NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Checks the native result first, so a failed create throws before the handle is read.
	 */
	private static NImage wrap(int result, HNObjectByReference rhValue) {
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, NImage.class);
			// Once the object wraps the handle, hValue is cleared so the finally block doesn't
			// release it; if fromHandle throws, the handle is still set and is released.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates an image with every pixel 0. A stride of 0 packs the rows.
	 */
	public static NImage create(NPixelFormat pixelFormat, int width, int height, int stride) {
		HNObjectByReference rhValue = new HNObjectByReference();
		return wrap(NImageCreate(pixelFormat.getValue(), width, height, stride, rhValue), rhValue);
	}

	/**
	 * Reads a PNG or JPEG file.
	 */
	public static NImage fromFile(String fileName) {
		// The native string is closed when the read finishes, whether it succeeds or throws.
		try (NStringWrapper hFileName = new NStringWrapper(fileName)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			return wrap(NImageCreateFromFileN(hFileName.getHandle(), rhValue), rhValue);
		}
	}

	/**
	 * Copies an image into a new one of the given pixel format and stride.
	 */
	public static NImage fromImage(NPixelFormat pixelFormat, int stride, NImage image) {
		HNObjectByReference rhValue = new HNObjectByReference();
		return wrap(NImageCreateFromImage(pixelFormat.getValue(), stride, toHandle(image), rhValue), rhValue);
	}

	/**
	 * Copies a Java image: a grayscale one as GRAYSCALE_8U, any other as RGB_8U.
	 */
	public static NImage fromImage(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Only TYPE_BYTE_GRAY counts as gray; every other type, including other gray types, goes
		// through getRGB as RGB.
		boolean gray = image.getType() == BufferedImage.TYPE_BYTE_GRAY;
		int bpp = gray ? 1 : 3;
		// Rows are packed with no padding: a 4x2 RGB image needs 24 bytes, 12 a row.
		byte[] pixels = new byte[width * height * bpp];
		if (gray) {
			image.getRaster().getDataElements(0, 0, width, height, pixels);
		} else {
			int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
			for (int i = 0; i < rgb.length; i++) {
				// Shifting and casting to byte keeps red, green and blue in that order and drops
				// the alpha byte.
				pixels[i * 3] = (byte) (rgb[i] >> 16);
				pixels[i * 3 + 1] = (byte) (rgb[i] >> 8);
				pixels[i * 3 + 2] = (byte) rgb[i];
			}
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NPixelFormat pixelFormat = gray ? NPixelFormat.GRAYSCALE_8U : NPixelFormat.RGB_8U;
		// The source stride is width * bpp for the packed buffer; a stride of 0 lets the native
		// image pack its own rows.
		return wrap(NImageCreateFromData(pixelFormat.getValue(), width, height, 0, pixels, width * bpp, rhValue), rhValue);
	}

	/**
	 * Checks the native result before reading the value, so a failed call throws rather than
	 * returning whatever the reference holds.
	 */
	private int getInt(int result, IntByReference rValue) {
		NResult.check(result);
		return rValue.getValue();
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		return getInt(NImageGetWidth(getHandle(), rValue), rValue);
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		return getInt(NImageGetHeight(getHandle(), rValue), rValue);
	}

	public int getStride() {
		IntByReference rValue = new IntByReference();
		return getInt(NImageGetStride(getHandle(), rValue), rValue);
	}

	public NPixelFormat getPixelFormat() {
		IntByReference rValue = new IntByReference();
		return NPixelFormat.get(getInt(NImageGetPixelFormat(getHandle(), rValue), rValue));
	}

	public float getHorzResolution() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NImageGetHorzResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setHorzResolution(float value) {
		NResult.check(NImageSetHorzResolution(getHandle(), value));
	}

	public float getVertResolution() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NImageGetVertResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setVertResolution(float value) {
		NResult.check(NImageSetVertResolution(getHandle(), value));
	}

	public NImageInfo getInfo() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageGetInfo(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImageInfo value = fromHandle(hValue, NImageInfo.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Copies the native pixels: rows of stride bytes.
	 */
	private byte[] copyPixels(int stride, int height) {
		// stride * height bytes hold every row including its padding; the size is passed so the
		// native copy knows the buffer's length.
		byte[] pixels = new byte[stride * height];
		NResult.check(NImageCopyPixels(getHandle(), pixels, pixels.length));
		return pixels;
	}

	/**
	 * Gets the pixels as 0xRRGGBB values, row by row.
	 */
	private int[] getRgb() {
		int width = getWidth();
		int height = getHeight();
		int stride = getStride();
		// Only GRAYSCALE_8U is taken as one byte a pixel; every other format is read as three.
		int bpp = getPixelFormat() == NPixelFormat.GRAYSCALE_8U ? 1 : 3;
		byte[] pixels = copyPixels(stride, height);
		int[] rgb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rows start at multiples of stride, not width: with stride 16 and 3 bytes a
				// pixel, pixel (2, 1) starts at byte 16 + 6 = 22.
				int i = y * stride + x * bpp;
				int r = pixels[i] & 0xFF;
				// A gray byte is repeated into all three channels, so 0x40 becomes 0x404040; the &
				// 0xFF keeps bytes above 127 from turning negative.
				rgb[y * width + x] = bpp == 1 ? r << 16 | r << 8 | r : r << 16 | (pixels[i + 1] & 0xFF) << 8 | pixels[i + 2] & 0xFF;
			}
		}
		return rgb;
	}

	/**
	 * Copies the pixels into a Java image: TYPE_BYTE_GRAY with the same values for grayscale,
	 * TYPE_INT_RGB otherwise.
	 */
	public BufferedImage toImage() {
		int width = getWidth();
		int height = getHeight();
		// Grayscale keeps its bytes as they are instead of going through RGB ints.
		if (getPixelFormat() == NPixelFormat.GRAYSCALE_8U) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			int stride = getStride();
			byte[] pixels = copyPixels(stride, height);
			byte[] row = new byte[width];
			for (int y = 0; y < height; y++) {
				// Copies only the first width bytes of each row, leaving out any padding up to the
				// stride.
				System.arraycopy(pixels, y * stride, row, 0, width);
				image.getRaster().setDataElements(0, y, width, 1, row);
			}
			return image;
		}
		// Every non-grayscale format is read through getRgb.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, getRgb(), 0, width);
		return image;
	}

	/**
	 * Copies the pixels into an opaque Android bitmap.
	 */
	public Bitmap toBitmap() {
		int[] rgb = getRgb();
		for (int i = 0; i < rgb.length; i++) {
			// getRgb leaves the alpha byte 0, which would be fully transparent in ARGB_8888, so
			// each pixel is made opaque.
			rgb[i] |= 0xFF000000;
		}
		return Bitmap.createBitmap(rgb, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	}

}
