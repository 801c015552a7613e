/*
 * Routes thumbnail requests to the PNG or JPG helper according to the FORMAT argument, with the
 * JPG helper as the fallback branch. createThumbnail picks a destination when none is given, using
 * the same naming as getThumbnailFile, and then removes an empty result file. getThumbnailFile
 * appends the format extension to the source file's bare name and passes it to DownloadService to
 * place.
 */
package com.eldanex.desktop.shared.image;

import com.eldanex.base.service.DownloadService;

import java.io.File;

public class ImageUtil {

	/**
	 * getThumbnailBase64: get Thumbnail as base64 string
	 * 
	 * @param sourceImage
	 *            File
	 * @param dstWidth
	 *            new Width of thumbnail
	 * @param dstHeight
	 *            new Height of thumbnail
	 * @return String value Thumbnail in base64
	 * @throws Exception
	 */
	public static String getThumbnailBase64(File sourceImage, int dstWidth, int dstHeight, IImageUtil.FORMAT format)
			throws Exception {
		switch (format) {
		case PNG:
			return ImageUtilPNG.getThumbnailBase64(sourceImage, dstWidth, dstHeight);

		case JPG:
			return ImageUtilJPG.getThumbnailBase64(sourceImage, dstWidth, dstHeight);

		default:
			return ImageUtilJPG.getThumbnailBase64(sourceImage, dstWidth, dstHeight);
		}
	}

	public static void createThumbnail(File sourceImage, File destinationImage, int dstWidth, int dstHeight,
			IImageUtil.FORMAT format) throws Exception {

		// A null destination is derived from the source name plus the format extension. For
		// example, photo.jpg with PNG is handed to DownloadService as photo.jpg.png.
		if (destinationImage == null)
			destinationImage = getThumbnailFile(sourceImage, dstWidth, dstHeight, format);

		/* png only JavaFX */
		switch (format) {
		case PNG:
			ImageUtilPNG.createThumbnail(sourceImage, destinationImage, dstWidth, dstHeight);
			break;
		default:
			/* Per default */
			ImageUtilJPG.createThumbnail(sourceImage, destinationImage, dstWidth, dstHeight);
			break;
		}

		// The JPG helper swallows its own errors after opening the output stream, so a failed
		// scale can leave a zero-length file behind. Deleting it stops later exists() checks from
		// treating it as a finished thumbnail.
		if (destinationImage.length() == 0)
			destinationImage.delete();
	}

	public static File getThumbnailFile(File sourceImage, int dstWidth, int dstHeight, IImageUtil.FORMAT format)
			throws Exception {
		switch (format) {
		case PNG:
			// Only the bare name is kept, so the source's directory plays no part in the thumbnail
			// name.
			return DownloadService.getThumbnailFile(new File(sourceImage.getName() + ".png"));

		case JPG:
			return DownloadService.getThumbnailFile(new File(sourceImage.getName() + ".jpg"));

		default:
			return DownloadService.getThumbnailFile(new File(sourceImage.getName() + ".jpg"));
		}
	}
}
