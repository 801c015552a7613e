package com.eldanex.desktop.shared.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

/**
 * Encodes a JavaFX image to PNG bytes through javafx-swing and ImageIO.
 */
class PngEncoderFX {

	private final Image image;
	private final boolean encodeAlpha;
	private final int compressionLevel;

	/**
	 * @param whichFilter the PNG row filter; ImageIO's writer picks the filters itself, so it is not used
	 * @param compressionLevel 0 (none) to 9 (best)
	 */
	public PngEncoderFX(Image image, boolean encodeAlpha, int whichFilter, int compressionLevel) {
		this.image = image;
		this.encodeAlpha = encodeAlpha;
		this.compressionLevel = Math.max(0, Math.min(9, compressionLevel));
	}

	/**
	 * The PNG bytes, or null when there is no image or it could not be read.
	 */
	public byte[] pngEncode() throws Exception {
		if (image == null)
			return null;
		BufferedImage bi = SwingFXUtils.fromFXImage(image, null);
		if (bi == null)
			return null;
		if (!encodeAlpha) {
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(bi, 0, 0, null);
			bi = rgb;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// ImageIO's quality 1 is no compression, 0 the best.
			param.setCompressionQuality(1f - compressionLevel / 9f);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(baos)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(bi, null, null), param);
		} finally {
			writer.dispose();
		}
		return baos.toByteArray();
	}
}
