package com.eldanex.desktop.shared.image;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.util.Base64;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Writes JPEG thumbnails through ImageIO; output is always encoded as "jpg", whatever the source
 * format.
 */
class ImageUtilJPG implements IImageUtil {

	final static String formatName = "jpg";

	/**
	 * Returns the Base64 of the cached thumbnail named source name plus ".jpg"; an existing file
	 * is reused without rescaling.
	 */
	public static String getThumbnailBase64(File sourceImage, int dstWidth, int dstHeight) throws Exception {

		Base64 base64 = new Base64();
		File file_tn = DownloadService
				.getThumbnailFile(new File(sourceImage.getName() + "." + ImageUtilJPG.formatName));
		if (!file_tn.exists()) {
			File destinationImage = DownloadService
					.getThumbnailFile(new File(sourceImage.getName() + "." + ImageUtilJPG.formatName));

			createThumbnail(sourceImage, destinationImage, dstWidth, dstHeight);
		}

		byte[] encoded = Files.readAllBytes(file_tn.toPath());
		return new String(base64.encode(encoded));
	}

	/**
	 * Writes a JPEG fitted into dstWidth x dstHeight. If it comes out larger than 300 KiB, it is
	 * redone at half the box, e.g. 400x300 becomes 200x150. Exceptions are discarded, so a failure
	 * leaves the destination empty or partial.
	 */
	public static void createThumbnail(File sourceImage, File destinationImage, int dstWidth, int dstHeight)
			throws Exception {

		InputStream source = null;
		OutputStream destination = null;
		try {
			source = new FileInputStream(sourceImage);
			destination = new FileOutputStream(destinationImage);

			// scale closes both streams itself, so the length check below sees the fully written
			// file.
			scale(source, destination, dstWidth, dstHeight, QUALITY.HIGH, sourceImage.length());

			// 300 * 1024 = 307200 bytes.
			if (destinationImage.length() > 300 * 1024) {
				destination.close();
				source.close();

				// Both streams are reopened because scale closed them; reopening the output
				// truncates the first result.
				source = new FileInputStream(sourceImage);
				destination = new FileOutputStream(destinationImage);

				/* try again */
				scale(source, destination, dstWidth / 2, dstHeight / 2, QUALITY.HIGH, sourceImage.length());
			}
		} catch (Exception e) {
		}

		finally {
			// If opening failed, these are null and the NullPointerException is caught. Closing
			// streams that scale already closed is ignored the same way.
			try {
				destination.flush();
				destination.close();
			} catch (Exception e) {
			}
			try {
				source.close();
			} catch (Exception e) {
			}
		}
	}

	public static File getThumbnailFile(File sourceImage, int dstWidth, int dstHeight) throws Exception {

		return DownloadService.getThumbnailFile(new File(sourceImage.getName() + "." + ImageUtilJPG.formatName));
	}

	/**
	 * Dispatches on quality, then always flushes and closes both streams, even when scaling
	 * throws; scaler errors are discarded.
	 */
	private static void scale(InputStream source, OutputStream destination, int width, int height, QUALITY quality,
			long sourcelength) throws Exception {

		try {
			switch (quality) {
			case HIGH:
				scaleHQ(source, destination, width, height, sourcelength);
				break;

			case MEDIUM:
				scaleMQ1(source, destination, width, height);
				break;

			case LOW:
				scaleLQ2(source, destination, width, height);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}

		finally {
			try {
				destination.flush();
				destination.close();
			} catch (Exception e) {
			}
			try {
				source.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads image 0 with the first ImageIO reader that matches, subsampling large files to save
	 * memory. It then fits the image into newWidth x newHeight and writes an RGB JPEG. Nothing is
	 * written if no reader recognizes the stream.
	 */
	public static void scaleHQ(InputStream source, OutputStream destination, int newWidth, int newHeight,
			long sourcelength) throws Exception {

		BufferedImage image;
		BufferedImage img;
		ImageInputStream iis = ImageIO.createImageInputStream(source);
		Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);

		if (!iter.hasNext()) {
			iis.close();
			return;
		}

		ImageReader reader = iter.next();
		ImageReadParam params = reader.getDefaultReadParam();

		// Only image 0 is read, so seek-forward-only mode is enough and metadata can be skipped.
		reader.setInput(iis, true, true);

		// Above 1 MiB (1048576 bytes) the reader keeps every 5th pixel in each direction, e.g. a
		// 4000x3000 source decodes as 800x600. Each larger threshold below that the file exceeds
		// keeps fewer pixels and overrides the one before, up to every 60th above 25 MiB.
		if (sourcelength > 1 * 1024 * 1024) /* > 1 Mb */
			params.setSourceSubsampling(5, 5, 0, 0);

		if (sourcelength > 4 * 1024 * 1024) /* > 4 Mb */
			params.setSourceSubsampling(10, 10, 0, 0);

		if (sourcelength > 10 * 1024 * 1024) /* > 10 Mb */
			params.setSourceSubsampling(20, 20, 0, 0);

		if (sourcelength > 15 * 1024 * 1024) /* > 15 Mb */
			params.setSourceSubsampling(25, 25, 0, 0);

		if (sourcelength > 20 * 1024 * 1024) /* > 20 Mb */
			params.setSourceSubsampling(30, 30, 0, 0);

		if (sourcelength > 25 * 1024 * 1024) /* > 25 Mb */
			params.setSourceSubsampling(60, 60, 0, 0);

		image = reader.read(0, params);
		reader.dispose();
		iis.close();

		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();

		Dimension d = getScaledDim(imageWidth, imageHeight, newWidth, newHeight);

		// TYPE_INT_RGB has no alpha channel, so the JPEG writer gets a plain RGB image.
		img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		img.createGraphics().drawImage(image.getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH), 0, 0, null);
		ImageIO.write(img, ImageUtilJPG.formatName, destination);
	}

	/**
	 * SCALE_FAST	Used to indicate that the image-scaling operation should favor speed over smoothness.
	 * SCALE_SMOOTH	Used to indicate that the image-scaling operation should favor smoothness over speed.
	 * SCALE_REPLICATE	Use the ReplicateScaleFilter class to perform image scaling. Used by the getScaledInstance method to scale an image.
	 * SCALE_AREA_AVERAGING	Used to indicate that the image-scaling operation should use the area averaging algorithm.
	 * SCALE_DEFAULT	Use the default image-scaling algorithm. Used by the getScaledInstance method to scale an image.
	 */
	public static void scaleHQ1(InputStream source, OutputStream destination, int newWidth, int newHeight)
			throws Exception {

		// Same steps as scaleHQ but with no subsampling. ImageIO.read returns null for
		// unrecognized input, which then fails at getWidth.
		BufferedImage image = ImageIO.read(source);
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		Dimension d = getScaledDim(imageWidth, imageHeight, newWidth, newHeight);

		BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		img.createGraphics().drawImage(image.getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH), 0, 0, null);
		ImageIO.write(img, ImageUtilJPG.formatName, destination);
	}
	
	/**
	 * Scales down step by step, halving the size each pass until the target size is reached.
	 */
	public static void scaleMQ1(InputStream source, OutputStream destination, int newWidth, int newHeight) throws Exception {
		
		// The headless property only takes effect if AWT has not been initialized yet.
		System.setProperty("java.awt.headless","true");
		
		BufferedImage image = ImageIO.read(source);
		Dimension d = getScaledDim(image.getWidth(), image.getHeight(), newWidth, newHeight);
		
	    int width = image.getWidth();
	    int height = image.getHeight();
	    
	    newWidth = d.width;
	    newHeight = d.height;

	    // Each pass halves any side still above the target and clamps it there, so bilinear
	    // filtering never shrinks by more than 2x at a time. E.g. 1600x1200 to 200x150 goes
	    // 800x600, 400x300, 200x150. A side below the target goes to it in the first pass.
	    BufferedImage thumb = image;
	    do {
	       if (width != newWidth) {
	          width /= 2;
	          if (width < newWidth) {
	             width = newWidth;
	          }
	       }

	       if (height != newHeight) {
	          height /= 2;
	          if (height < newHeight) {
	             height = newHeight;
	          }
	       }

	       BufferedImage temp = new BufferedImage(width, height, image.getType());
	       Graphics2D g = temp.createGraphics();
	       g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	       g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	       g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	       g.drawImage(thumb, 0, 0, temp.getWidth(), temp.getHeight(), null);
	       g.dispose();
	       thumb = temp;
	       
	    } while (width != newWidth || height != newHeight);		

	    ImageIO.write(thumb, ImageUtilJPG.formatName, destination);
	    thumb = null;
	    image = null;
	}

	/*
	 * KEY_INTERPOLATION	Interpolation	VALUE_INTERPOLATION_NEAREST_NEIGHBOR, VALUE_INTERPOLATION_BILINEAR, or VALUE_INTERPOLATION_BICUBIC
	 * KEY_ANTIALIASING	Antialiasing	VALUE_ANTIALIAS_ON or VALUE_ANTIALIAS_OFF
	 * KEY_RENDERING	Rendering Quality	VALUE_RENDER_SPEED or VALUE_RENDER_QUALITY
	 * KEY_COLOR_RENDERING	Color Rendering Quality	VALUE_COLOR_RENDER_SPEED or VALUE_COLOR_RENDER_QUALITY
	 * KEY_DITHERING	Dithering	VALUE_DITHER_ENABLE or VALUE_DITHER_DISABLE
	 * KEY_FRACTIONALMETRICS	Font Fractional Metrics	VALUE_FRACTIONALMETRICS_ON or VALUE_FRACTIONALMETRICS_OFF
	 * KEY_STROKE_CONTROL	Stroke Pure Path Quality	VALUE_STROKE_PURE or VALUE_STROKE_DEFAULT or VALUE_STROKE_NORMALIZE
	 * KEY_ALPHA_INTERPOLATION	Alpha Interpolation Quality	VALUE_ALPHA_INTERPOLATION_DEFAULT, VALUE_ALPHA_INTERPOLATION_SPEED or VALUE_ALPHA_INTERPOLATION_QUALITY
	 * KEY_TEXT_ANTIALIASING	Text Antialiasing	VALUE_TEXT_ANTIALIAS_ON or VALUE_TEXT_ANTIALIAS_OFF
	 * KEY_TEXT_ANTIALIAS_LCD_CONTRAST	Text Antialiasing Contrast
	 * KEY_STROKE_CONTROL Stroke Normalizing Quality VALUE_STROKE_DEFAULT or VALUE_STROKE_NORMALIZE
	 */
	
	private static void scaleLQ2(InputStream source, OutputStream destination, int newWidth, int newHeight)
			throws Exception {
		
		// Single-pass bicubic scale: an affine transform draws the source into an RGB image of the
		// fitted size.
		Graphics2D g = null;
		BufferedImage image = ImageIO.read(source);
		
		Dimension d = getScaledDim(image.getWidth(), image.getHeight(), newWidth, newHeight);
		BufferedImage bdest = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		
	   	g = bdest.createGraphics();
	    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    // These factors map the source exactly onto the fitted size, e.g. 1600 wide to 200 gives
	    // 0.125.
	    AffineTransform at = AffineTransform.getScaleInstance(d.getWidth() / image.getWidth(),
	        			                                      d.getHeight() / image.getHeight());
	    
	    g.drawRenderedImage(image, at);
	    
	    ImageIO.write(bdest, ImageUtilJPG.formatName, destination);
	    g.dispose();
	    
	    image = null;
	    bdest = null;
	}

	/**
	 * Fits the original into preferredWidth x preferredHeight and keeps the aspect ratio; smaller
	 * images are scaled up too. It scales to the preferred height first, then, if the result is
	 * too wide, trims the width excess and removes a proportional amount of height.
	 * Dimension.setSize(double, double) rounds up. E.g. 1600x900 into 200x200: 356x200, excess
	 * 156, result 200x113.
	 */
	public static Dimension getScaledDim(double originalWidth, double originalHeight, int preferredWidth,
			int preferredHeight) {

		Dimension d = new Dimension();

		double scaleFactor;

		scaleFactor = ((double) preferredHeight / originalHeight);

		originalWidth = originalWidth * scaleFactor;
		originalHeight = originalHeight * scaleFactor;

		d.setSize(originalWidth, originalHeight);

		if (d.width > preferredWidth) {
			double aspect = originalHeight / originalWidth;
			int diff = (int) (d.width - preferredWidth);
			d.setSize(d.getWidth() - diff, d.getHeight() - (diff * aspect));
		}
		return d;
	}
}
