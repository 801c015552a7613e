/*
 * Checks ImageUtil's thumbnails. A 200x100 image is fitted into a 64x48 box with its aspect kept,
 * and the tests check the output format, the Base64 variant, and the cache file under the system
 * folder. A separate test covers the medium-quality JPEG scaler enlarging a small image. The
 * JavaFX toolkit is started once for the class. Tests that point SYSTEMPATH at their temporary
 * folder have it set back after each test.
 */
package com.eldanex.desktop.shared.image;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IPreferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JPEG and PNG thumbnails, fitted into the box, and the PNG's Base64. */
class ThumbnailTest {
	/**
	 * JUnit makes a fresh temporary folder for each test.
	 */
	@TempDir
	File tmp;
	/** The JVM-wide system folder before the test: the desktop tests' running client keeps its database there. */
	private final String systemPath = EldanexProperties.getProperty(IPreferences.SYSTEMPATH);

	/**
	 * Platform.startup throws IllegalStateException when the toolkit is already running, for
	 * example when DesktopFx started it earlier in the same JVM. Catching it makes the start
	 * idempotent.
	 */
	@BeforeAll
	static void startFx() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * When there was no system folder before, the key is removed rather than set to null.
	 */
	@AfterEach
	void restoreSystemPath() {
		if (systemPath == null)
			EldanexProperties.getProperties().remove(IPreferences.SYSTEMPATH);
		else
			EldanexProperties.setProperty(IPreferences.SYSTEMPATH, systemPath);
	}

	@Test
	void pngStaysPngAndJpegIsJpeg() throws Exception {
		// Points the cached thumbnails at the temporary folder, so they do not land in the running
		// client's folder.
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, tmp.getAbsolutePath());
		final File src = new File(tmp, "src.png");
		// A 200x100 source, twice as wide as high.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), "png", src);

		final File png = new File(tmp, "t.png");
		// Fitting into 64x48: the width ratio is 64/200 = 0.32 and the height ratio is 48/100 =
		// 0.48. The smaller ratio, 0.32, wins, so the result is 64x32.
		ImageUtil.createThumbnail(src, png, 64, 48, IImageUtil.FORMAT.PNG);
		final BufferedImage p = ImageIO.read(png);
		// Bytes 1 to 3 of every PNG file read "PNG" in the standard signature.
		assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "ISO-8859-1"));
		assertEquals(64, p.getWidth());
		assertEquals(32, p.getHeight());

		final File jpg = new File(tmp, "t.jpg");
		ImageUtil.createThumbnail(src, jpg, 64, 48, IImageUtil.FORMAT.JPG);
		final byte[] j = Files.readAllBytes(jpg.toPath());
		// 0xFF 0xD8 is the start-of-image marker that begins every JPEG.
		assertEquals((byte) 0xFF, j[0]);
		assertEquals((byte) 0xD8, j[1]);
		assertEquals(64, ImageIO.read(jpg).getWidth());

		// The Base64 variant fits the image the same way, to a height of 32.
		final byte[] b64 = java.util.Base64.getDecoder().decode(ImageUtil.getThumbnailBase64(src, 64, 48, IImageUtil.FORMAT.PNG));
		assertEquals(32, ImageIO.read(new ByteArrayInputStream(b64)).getHeight());
		// Making the Base64 thumbnail also leaves the cached file at the path that
		// getThumbnailFile names.
		assertTrue(ImageUtil.getThumbnailFile(src, 64, 48, IImageUtil.FORMAT.PNG).exists());
	}

	@Test
	void thumbnailsAreFoundUnderTheNameTheyAreMadeWith() throws Exception {
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, tmp.getAbsolutePath());
		final File src = new File(tmp, "src.png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), "png", src);

		// A JPG thumbnail built through the Base64 call also comes out 64 wide.
		final byte[] b64 = java.util.Base64.getDecoder().decode(ImageUtil.getThumbnailBase64(src, 64, 48, IImageUtil.FORMAT.JPG));
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(b64)).getWidth());
		// For each format, the cached file is deleted and rebuilt with a null destination. The
		// rebuilt file must appear at the path getThumbnailFile gives for that same format.
		for (IImageUtil.FORMAT format : IImageUtil.FORMAT.values()) {
			final File thumbnail = ImageUtil.getThumbnailFile(src, 64, 48, format);
			thumbnail.delete();
			ImageUtil.createThumbnail(src, null, 64, 48, format);
			assertTrue(thumbnail.exists(), format.name());
		}
	}

	@Test
	void mediumQualityScalesASmallImageUpToTheBox() throws Exception {
		// A 20x10 source is smaller than the box in both directions.
		final ByteArrayOutputStream src = new ByteArrayOutputStream(), jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", src);
		// assertTimeoutPreemptively runs the scaler on another thread and fails the test after 10
		// s instead of waiting on it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ImageUtilJPG.scaleMQ1(new ByteArrayInputStream(src.toByteArray()), jpg, 64, 48));
		// Ratios of 64/20 = 3.2 and 48/10 = 4.8 give a scale of 3.2. The image is therefore
		// enlarged to 64 wide.
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(jpg.toByteArray())).getWidth());
	}
}
