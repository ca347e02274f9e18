/*
 * Plain JUnit tests of NImage without Android. They check that PNG files load with their size,
 * pixels and image type; that a converted copy keeps its own pixels and resolution after the
 * original is closed; and that bad or missing files fail with distinct exceptions. The picture and
 * pixels helpers are shared with NImageBitmapTest.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelnenor.lang.NError;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static BufferedImage picture(int type) {
		// Six colours are laid out row by row, with i % 3 as the column and i / 3 as the row; for
		// a gray type setRGB stores a gray value.
		BufferedImage image = new BufferedImage(3, 2, type);
		int[] rgb = {0xFF0000, 0x00FF00, 0x0000FF, 0x102030, 0xFFFFFF, 0x000000};
		for (int i = 0; i < rgb.length; i++) {
			image.setRGB(i % 3, i / 3, rgb[i]);
		}
		return image;
	}

	static int[] pixels(BufferedImage image) {
		// Returns raw band samples rather than packed RGB, so gray and RGB images are each
		// compared in their own layout.
		return image.getRaster().getPixels(0, 0, image.getWidth(), image.getHeight(), (int[]) null);
	}

	@Test
	public void pictureFileKeepsSizeAndPixelsThroughToImage() throws Exception {
		for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_BYTE_GRAY}) {
			BufferedImage source = picture(type);
			File file = folder.newFile("picture" + type + ".png");
			ImageIO.write(source, "png", file);
			try (NImage image = NImage.fromFile(file.getPath())) {
				assertEquals(3, image.getWidth());
				assertEquals(2, image.getHeight());
				BufferedImage shown = image.toImage();
				// A gray PNG must come back as TYPE_BYTE_GRAY and an RGB one as TYPE_INT_RGB.
				assertEquals(type, shown.getType());
				assertArrayEquals(pixels(source), pixels(shown));
			}
		}
	}

	@Test
	public void fromImageCopiesAndTheCopyOutlivesTheOriginal() {
		NImage original = NImage.fromImage(picture(BufferedImage.TYPE_INT_RGB));
		original.setHorzResolution(500);
		// Converts to 8-bit gray with a row stride of 8 bytes, more than the 3-byte width needs.
		NImage copy = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, 8, original);
		// The original is closed before the copy is read, so the copy cannot depend on the
		// original's pixels.
		original.close();
		assertEquals(NPixelFormat.GRAYSCALE_8U, copy.getPixelFormat());
		assertEquals(8, copy.getStride());
		assertEquals(500, copy.getHorzResolution(), 0);
		// (R * 299 + G * 587 + B * 114) / 1000 for red, green, blue, 0x102030, white and black
		assertArrayEquals(new int[] {76, 149, 29, 29, 255, 0}, pixels(copy.toImage()));
		assertEquals(NImageRotateFlipType.ROTATE_NONE_FLIP_NONE, copy.getInfo().getTransform());
		copy.close();
	}

	@Test
	public void fileThatIsNoPictureFailsWithTheNativeError() throws Exception {
		File text = folder.newFile("text.png");
		// The name ends in .png, but the file holds text.
		Files.writeString(text.toPath(), "no picture");
		NError error = assertThrows(NError.class, () -> NImage.fromFile(text.getPath()));
		assertEquals(NError.FORMAT, error.getCode());
		// A missing file fails as UncheckedIOException, not as NError.
		assertThrows(UncheckedIOException.class, () -> NImage.fromFile(new File(folder.getRoot(), "missing.png").getPath()));
	}

}
