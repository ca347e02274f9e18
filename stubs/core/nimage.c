/*
 * Stand-in for the native engine's images (libNCore); not the real engine. An NImage keeps its
 * pixels in rows of Stride bytes: PixelFormat 1 is 8-bit grayscale, 2 is 8-bit R, G, B. Files are
 * decoded with stb_image (PNG and JPEG). Converting RGB to grayscale takes (R * 299 + G * 587 +
 * B * 114) / 1000; grayscale to RGB repeats the value.
 */
#define STB_IMAGE_IMPLEMENTATION
#define STBI_ONLY_PNG
#define STBI_ONLY_JPEG
#define STBI_FAILURE_USERMSG
#include <stb/stb_image.h>

#include "../nstub.h"

#include <stdio.h>
#include <string.h>

#define NI "NImage"

int nimage_bpp(int pixelFormat) { return pixelFormat == NPF_GRAYSCALE_8U ? 1 : pixelFormat == NPF_RGB_8U ? 3 : 0; }

int nimage_new(int pixelFormat, int width, int height, int stride, NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	int bpp = nimage_bpp(pixelFormat);
	if (!bpp) return nerr(N_E_ARGUMENT, "pixel format %d is not supported", pixelFormat);
	if (width <= 0 || height <= 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "size %dx%d is not positive", width, height);
	if (stride == 0) stride = width * bpp;
	if (stride < width * bpp) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "stride %d is too small", stride);
	NObj *image = nobj_new(NI);
	nset_data(image, NULL, (size_t)stride * height);
	nseti(image, "PixelFormat", pixelFormat);
	nseti(image, "Width", width);
	nseti(image, "Height", height);
	nseti(image, "Stride", stride);
	nsetd(image, "HorzResolution", 0);
	nsetd(image, "VertResolution", 0);
	NObj *info = nobj_new("NImageInfo");
	nseti(info, "Transform", 0);
	nseto(image, "Info", info);
	nunref(info);
	*rhValue = image;
	return N_OK;
}

int nimage_gray(NObj *image, int x, int y)
{
	const unsigned char *p = image->data + (size_t)ngeti(image, "Stride") * y + (size_t)x * nimage_bpp((int)ngeti(image, "PixelFormat"));
	return ngeti(image, "PixelFormat") == NPF_GRAYSCALE_8U ? p[0] : (p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000;
}

/* Copies pixels of one format to another. */
static void convert(int srcFormat, const unsigned char *src, int srcStride, int dstFormat, unsigned char *dst, int dstStride, int width, int height)
{
	int sb = nimage_bpp(srcFormat), db = nimage_bpp(dstFormat);
	for (int y = 0; y < height; y++) {
		const unsigned char *s = src + (size_t)srcStride * y;
		unsigned char *d = dst + (size_t)dstStride * y;
		for (int x = 0; x < width; x++, s += sb, d += db) {
			if (sb == db) memcpy(d, s, sb);
			else if (db == 1) d[0] = (unsigned char)((s[0] * 299 + s[1] * 587 + s[2] * 114) / 1000);
			else d[0] = d[1] = d[2] = s[0];
		}
	}
}

int NImageTypeOf(NObj **rhValue) { return ntype_out(NI, "NObject", rhValue); }
int NImageInfoTypeOf(NObj **rhValue) { return ntype_out("NImageInfo", "NObject", rhValue); }

int NImageCreate(int pixelFormat, int width, int height, int stride, NObj **rhValue)
{
	return nimage_new(pixelFormat, width, height, stride, rhValue);
}

int NImageCreateFromData(int pixelFormat, int width, int height, int stride, const unsigned char *pixels, int srcStride, NObj **rhValue)
{
	NNOTNULL(pixels, "pixels");
	int result = nimage_new(pixelFormat, width, height, stride, rhValue);
	if (result) return result;
	convert(pixelFormat, pixels, srcStride, pixelFormat, (*rhValue)->data, (int)ngeti(*rhValue, "Stride"), width, height);
	return N_OK;
}

int NImageCreateFromFileN(void *hFileName, NObj **rhValue)
{
	const char *fileName = nstr(hFileName);
	NNOTNULL(fileName, "fileName");
	FILE *f = fopen(fileName, "rb");
	if (!f) return nerr(N_E_IO, "can't open %s", fileName);
	int width, height, channels;
	unsigned char *pixels = stbi_load_from_file(f, &width, &height, &channels, 0);
	fclose(f);
	if (!pixels) return nerr(N_E_FORMAT, "%s is no picture: %s", fileName, stbi_failure_reason());
	int format = channels <= 2 ? NPF_GRAYSCALE_8U : NPF_RGB_8U;
	int result = nimage_new(format, width, height, 0, rhValue);
	if (!result) {
		unsigned char *d = (*rhValue)->data;
		for (int i = 0; i < width * height; i++) {
			for (int c = 0; c < nimage_bpp(format); c++) *d++ = pixels[i * channels + c];
		}
	}
	stbi_image_free(pixels);
	return result;
}

int NImageCreateFromImage(int pixelFormat, int stride, NObj *hImage, NObj **rhValue)
{
	NCHECK(hImage, NI);
	int width = (int)ngeti(hImage, "Width"), height = (int)ngeti(hImage, "Height");
	int result = nimage_new(pixelFormat, width, height, stride, rhValue);
	if (result) return result;
	convert((int)ngeti(hImage, "PixelFormat"), hImage->data, (int)ngeti(hImage, "Stride"), pixelFormat,
		(*rhValue)->data, (int)ngeti(*rhValue, "Stride"), width, height);
	nsetd(*rhValue, "HorzResolution", ngetd(hImage, "HorzResolution"));
	nsetd(*rhValue, "VertResolution", ngetd(hImage, "VertResolution"));
	nseti(ngeto(*rhValue, "Info"), "Transform", ngeti(ngeto(hImage, "Info"), "Transform"));
	return N_OK;
}

int NImageGetWidth(NObj *h, int *rValue) { return ngeti_out(h, NI, "Width", rValue); }
int NImageGetHeight(NObj *h, int *rValue) { return ngeti_out(h, NI, "Height", rValue); }
int NImageGetStride(NObj *h, int *rValue) { return ngeti_out(h, NI, "Stride", rValue); }
int NImageGetPixelFormat(NObj *h, int *rValue) { return ngeti_out(h, NI, "PixelFormat", rValue); }
int NImageGetHorzResolution(NObj *h, float *rValue) { return ngetf_out(h, NI, "HorzResolution", rValue); }
int NImageGetVertResolution(NObj *h, float *rValue) { return ngetf_out(h, NI, "VertResolution", rValue); }
int NImageGetInfo(NObj *h, NObj **rhValue) { return ngeto_out(h, NI, "Info", rhValue); }
int NImageInfoGetTransform(NObj *h, int *rValue) { return ngeti_out(h, "NImageInfo", "Transform", rValue); }

int NImageSetHorzResolution(NObj *h, float value)
{
	if (value < 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "resolution is negative");
	return nsetd_in(h, NI, "HorzResolution", value);
}

int NImageSetVertResolution(NObj *h, float value)
{
	if (value < 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "resolution is negative");
	return nsetd_in(h, NI, "VertResolution", value);
}

int NImageCopyPixels(NObj *h, unsigned char *pixels, int size)
{
	NCHECK(h, NI);
	NNOTNULL(pixels, "pixels");
	if ((size_t)size < h->dataSize) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "size %d is too small", size);
	memcpy(pixels, h->data, h->dataSize);
	return N_OK;
}
