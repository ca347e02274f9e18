/*
 * Converts NImage pictures to Android bitmaps under Robolectric with native graphics. It checks
 * that both the RGB and the gray versions of NImageTest's 3 x 2 picture keep their size and every
 * pixel.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NImageBitmapTest {

	@Test
	public void toBitmapGivesTheSamePixels() {
		for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_BYTE_GRAY}) {
			BufferedImage source = NImageTest.picture(type);
			try (NImage image = NImage.fromImage(source)) {
				Bitmap bitmap = image.toBitmap();
				assertEquals(3, bitmap.getWidth());
				assertEquals(2, bitmap.getHeight());
				int[] pixels = new int[6];
				// Reads all six pixels row by row, with a stride of 3, the width.
				bitmap.getPixels(pixels, 0, 3, 0, 0, 3, 2);
				int[] expected = new int[6];
				for (int i = 0; i < expected.length; i++) {
					int[] sample = source.getRaster().getPixel(i % 3, i / 3, (int[]) null);
					// A gray sample fills all three channels through multiplication by 0x010101,
					// so 0x40 becomes 0x404040; RGB samples are packed as R, G, B. Both get opaque
					// alpha.
					expected[i] = sample.length == 1 ? 0xFF000000 | sample[0] * 0x010101 : 0xFF000000 | sample[0] << 16 | sample[1] << 8 | sample[2];
				}
				assertArrayEquals(expected, pixels);
			}
		}
	}

}
