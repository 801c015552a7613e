/*
 * Makes PNG thumbnails through JavaFX. The source is loaded as a JavaFX Image scaled to fit the
 * requested box, encoded by PngEncoderFX and written to the destination file. getThumbnailBase64
 * reuses a cached thumbnail whose file already exists and otherwise creates it first. It then
 * loads that file, encodes it as PNG again and returns it in Base64.
 */
package com.eldanex.desktop.shared.image;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javafx.scene.image.Image;

class ImageUtilPNG implements IImageUtil {

	final static String formatName = "png";

	public static String getThumbnailBase64(File sourceImage, int dstWidth, int dstHeight) throws Exception {

		Base64 base64 = new Base64();
		File file_tn = DownloadService
				.getThumbnailFile(new File(sourceImage.getName() + "." + ImageUtilPNG.formatName));
		if (!file_tn.exists()) {
			File destinationImage = DownloadService.getThumbnailFile(
					new File(sourceImage.getName() + "." + ImageUtilPNG.formatName));
			createThumbnail(sourceImage, destinationImage, dstWidth, dstHeight);
		}

		Image image = new Image(file_tn.toURI().toString());

		PngEncoderFX pefx = new PngEncoderFX(image, true, 0, 9);

		byte[] encoded = pefx.pngEncode();
		return new String(base64.encode(encoded));
	}

	public static void createThumbnail(File sourceImage, File destinationImage, int dstWidth, int dstHeight)
			throws Exception {

		Image image = null;

		try {

			// The last two flags are preserveRatio and smooth, so the image fits inside dstWidth
			// by dstHeight while keeping its aspect ratio.
			image = new Image(sourceImage.toURI().toURL().toString(), dstWidth, dstHeight, true, true);

		} catch (Exception e) {
		}

		PngEncoderFX pefx = new PngEncoderFX(image, true, 0, 9);
		byte[] encoded = pefx.pngEncode();

		try (final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destinationImage))) {
			out.write(encoded);

		} catch (Exception e) {
			// A partly written file is removed before the exception is rethrown, so the exists()
			// check in getThumbnailBase64 will not take it for a finished thumbnail.
			destinationImage.delete();
			throw e;
		}
	}

	public static File getThumbnailFile(File sourceImage, int dstWidth, int dstHeight) throws Exception {

		return DownloadService
				.getThumbnailFile(new File(sourceImage.getName() + "." + ImageUtilPNG.formatName));
	}
}
