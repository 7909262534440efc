package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes the scaled JPEG copy of an image: scaled to a width (or height, or box), turned upright
 * from its EXIF orientation when asked, with a brand logo drawn at a position and a watermark text
 * (TrueType font file, size, colour, baseline y; centred across).
 */
public class ScaleImage {

	/**
	 * Used when quality is outside 1-100.
	 */
	private static final float DEFAULT_QUALITY = 0.85f;
	/**
	 * Shared by all instances, and ScaleImages runs many of them at once on pool threads, hence a
	 * concurrent map keyed by the font file's name.
	 */
	private static final Map<String, Font> FONTS = new ConcurrentHashMap<>();

	private final String imageName;
	private final String scaledDir;
	private final int quality;
	private final int scaledWidth;
	private final int scaledHeight;
	private boolean autoRotate;
	private final boolean overwrite;
	private String fullManualScaledImageName;
	private String brandFileName;
	private int brandFileX;
	private int brandFileY;
	private String watermarkText;
	private int watermarkSize;
	private String watermarkFont;
	private Color watermarkColor = Color.WHITE;
	private int wmY;

	/**
	 * @param imageName    the full name of the image to scale
	 * @param scaledDir    the folder of the scaled image, named as the original unless
	 *                     setFullManualScaledImageName gives its full name
	 * @param quality      JPEG quality in percent, 0 for the default (85)
	 * @param scaledWidth  the width of the scaled image (height in proportion); 0 to follow scaledHeight
	 * @param scaledHeight the height of the scaled image (width in proportion); with scaledWidth too the
	 *                     image fits in that box; both 0 keep the size
	 * @param autoRotate   turn the image upright from its EXIF orientation
	 * @param overwrite    replace a scaled image that exists already (else it is left as it is)
	 */
	public ScaleImage(String imageName, String scaledDir, int quality, int scaledWidth, int scaledHeight,
			boolean autoRotate, boolean overwrite) {
		this.imageName = imageName;
		this.scaledDir = scaledDir;
		this.quality = quality;
		this.scaledWidth = scaledWidth;
		this.scaledHeight = scaledHeight;
		this.autoRotate = autoRotate;
		this.overwrite = overwrite;
	}

	/**
	 * Writes the scaled image; status false, with the reason, when it could not.
	 */
	public ResParm scaleIt() {
		File src = new File(imageName);
		// A non-empty full manual name wins; otherwise the original's name goes into scaledDir.
		File dest = new File(fullManualScaledImageName != null && !fullManualScaledImageName.isEmpty()
				? fullManualScaledImageName : scaledDir + File.separator + src.getName());
		try {
			if (!src.isFile()) return new ResParm(false, "Immagine " + imageName + " inesistente");
			// An existing copy that is kept still counts as a success, so a batch counts it among
			// the reduced images.
			if (dest.exists() && !overwrite) return new ResParm(true, "Immagine ridotta " + dest + " gia' presente");
			BufferedImage img = ImageIO.read(src);
			if (img == null) return new ResParm(false, "Formato immagine non riconosciuto: " + imageName);
			int orientation = autoRotate ? readExifOrientation(src) : 1;
			// Orientations 5-8 swap width and height, so w and h are the upright sizes and the
			// target is worked out on them.
			boolean swap = orientation >= 5 && orientation <= 8;
			int w = swap ? img.getHeight() : img.getWidth();
			int h = swap ? img.getWidth() : img.getHeight();
			int tw = w, th = h;
			// Fit in the box: 4000x3000 into 800x800 gives r = min(0.2, 0.267) = 0.2, so 800x600.
			if (scaledWidth > 0 && scaledHeight > 0) {
				double r = Math.min((double) scaledWidth / w, (double) scaledHeight / h);
				tw = (int) Math.round(w * r);
				th = (int) Math.round(h * r);
			} else if (scaledWidth > 0) {
				tw = scaledWidth;
				// Width only: 4000x3000 to width 1200 gives height 900.
				th = (int) Math.round((double) h * scaledWidth / w);
			} else if (scaledHeight > 0) {
				th = scaledHeight;
				tw = (int) Math.round((double) w * scaledHeight / h);
			}
			// A very thin image could round to 0, and a BufferedImage of size 0 throws.
			tw = Math.max(1, tw);
			th = Math.max(1, th);
			// Scaled before turning, so fewer pixels are turned. The target goes in unturned (th x
			// tw for 5-8) so that after orient() it is tw x th.
			BufferedImage out = resize(img, swap ? th : tw, swap ? tw : th);
			// Lets the full-size image be collected before orient() allocates another copy.
			img = null;
			out = orient(out, orientation);
			Graphics2D g = out.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// Drawn after orient() so positions are in upright coordinates. The watermark
				// comes last and lies over the logo where they meet.
				drawBrand(g, tw, th);
				drawWatermark(g, tw, th);
			} finally {
				g.dispose();
			}
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			writeJpeg(out, dest);
			return new ResParm(true, "Immagine ridotta " + dest + " creata");
		} catch (IOException | RuntimeException e) {
			ResParm rp = new ResParm(false, e);
			rp.setMsg("Errore nella riduzione di " + imageName + ": " + e.getMessage());
			return rp;
		}
	}

	/** scales in steps of at most half, for a smooth result, to w x h */
	private static BufferedImage resize(BufferedImage src, int w, int h) {
		BufferedImage cur = src;
		int cw = src.getWidth(), ch = src.getHeight();
		do {
			// Each side halves but never goes below the target. A side already at or under the
			// target jumps straight to it, so enlarging is one step. For example 4000 to 900 goes
			// 2000, 1000, 900. The loop always runs once, so the result is always a new image.
			cw = cw > w ? Math.max(w, cw / 2) : w;
			ch = ch > h ? Math.max(h, ch / 2) : h;
			// JPEG has no alpha; drawing on white turns transparent pixels white.
			BufferedImage tmp = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tmp.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(cur, 0, 0, cw, ch, Color.WHITE, null);
			g.dispose();
			cur = tmp;
		} while (cw != w || ch != h);
		return cur;
	}

	/** turns an image upright from its EXIF orientation (1-8) */
	private static BufferedImage orient(BufferedImage img, int orientation) {
		// 1, or any value outside 1-8, leaves the image as it is.
		if (orientation < 2 || orientation > 8) return img;
		int w = img.getWidth(), h = img.getHeight();
		AffineTransform t;
		switch (orientation) {
		// Translations keep the result inside the output. For case 6, (x, y) goes to (h - y, x),
		// so the top-left pixel ends at the top right.
		case 2: t = new AffineTransform(-1, 0, 0, 1, w, 0); break; // mirrored
		case 3: t = new AffineTransform(-1, 0, 0, -1, w, h); break; // 180
		case 4: t = new AffineTransform(1, 0, 0, -1, 0, h); break; // mirrored upside down
		case 5: t = new AffineTransform(0, 1, 1, 0, 0, 0); break; // transposed
		case 6: t = new AffineTransform(0, 1, -1, 0, h, 0); break; // 90 clockwise
		case 7: t = new AffineTransform(0, -1, -1, 0, h, w); break; // transversed
		default: t = new AffineTransform(0, -1, 1, 0, 0, w); break; // 8: 90 counter-clockwise
		}
		boolean swap = orientation >= 5;
		BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(img, t, null);
		g.dispose();
		return out;
	}

	/** the logo at brandFileX, brandFileY, made smaller when it would pass the image's edges */
	private void drawBrand(Graphics2D g, int w, int h) throws IOException {
		if (brandFileName == null || brandFileName.isEmpty()) return;
		File f = new File(brandFileName);
		// No logo when its file is missing or its position is at or past the right or bottom edge.
		if (!f.isFile() || brandFileX >= w || brandFileY >= h) return;
		BufferedImage logo = ImageIO.read(f);
		if (logo == null) return;
		// A negative position is drawn at the edge.
		int x = Math.max(0, brandFileX), y = Math.max(0, brandFileY);
		// Never enlarged. A 300-wide logo at x = 700 in an 800-wide image gets r = 100/300, so 100
		// wide with its height in proportion.
		double r = Math.min(1.0, Math.min((double) (w - x) / logo.getWidth(), (double) (h - y) / logo.getHeight()));
		g.drawImage(logo, x, y, Math.max(1, (int) (logo.getWidth() * r)), Math.max(1, (int) (logo.getHeight() * r)), null);
	}

	/** the text centred across, its baseline at wmY (near the bottom when wmY is not set) */
	private void drawWatermark(Graphics2D g, int w, int h) {
		if (watermarkText == null || watermarkText.isEmpty()) return;
		// Default size w/30, at least 10: a 1200-wide image gets 40.
		float size = watermarkSize > 0 ? watermarkSize : Math.max(10, w / 30);
		Font font = getFont(watermarkFont).deriveFont(size);
		FontMetrics fm = g.getFontMetrics(font);
		int textWidth = fm.stringWidth(watermarkText);
		// Text wider than 96% of the image shrinks in proportion. Size 40 with text 1300 px wide
		// in 1200 gives 40 * 1152 / 1300, about 35.4. The textWidth > 0 test keeps the division
		// off zero.
		if (textWidth > w * 0.96 && textWidth > 0) {
			font = font.deriveFont((float) Math.max(1, size * w * 0.96 / textWidth));
			fm = g.getFontMetrics(font);
			textWidth = fm.stringWidth(watermarkText);
		}
		// With no wmY, the baseline sits above the bottom by the descent plus 2% of the height, so
		// descenders stay inside.
		int y = wmY > 0 ? wmY : h - fm.getDescent() - h / 50;
		g.setFont(font);
		g.setColor(watermarkColor == null ? Color.WHITE : watermarkColor);
		g.drawString(watermarkText, (w - textWidth) / 2, y);
	}

	/** the TrueType font of that file (read once), or a bold serif when it cannot be read */
	private static Font getFont(String ttfFile) {
		if (ttfFile != null && !ttfFile.isEmpty()) {
			// Only fonts that loaded are stored, so an unreadable file is tried again on every
			// call.
			Font f = FONTS.get(ttfFile);
			if (f != null) return f;
			File file = new File(ttfFile);
			if (file.isFile()) {
				try {
					// createFont gives a font of size 1; callers always derive the size they need.
					f = Font.createFont(Font.TRUETYPE_FONT, file);
					FONTS.put(ttfFile, f);
					return f;
				} catch (FontFormatException | IOException e) {
					// the default font below
				}
			}
		}
		return new Font(Font.SERIF, Font.BOLD, 12);
	}

	private void writeJpeg(BufferedImage img, File dest) throws IOException {
		Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
		if (!it.hasNext()) throw new IOException("Nessun writer JPEG disponibile");
		ImageWriter writer = it.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// quality 70 gives 0.70; 0 or anything outside 1-100 gives 0.85.
		param.setCompressionQuality(quality > 0 && quality <= 100 ? quality / 100f : DEFAULT_QUALITY);
		if (dest.exists()) dest.delete();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(dest)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			// Released on failure as well.
			writer.dispose();
		}
	}

	/**
	 * The orientation (1-8) of the Exif segment (APP1) of a JPEG file; 1 when there is none.
	 */
	private static int readExifOrientation(File f) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			// Not starting with the JPEG SOI marker (e.g. a PNG) means no orientation.
			if (in.readUnsignedShort() != 0xFFD8) return 1;
			while (true) {
				int marker = in.readUnsignedShort();
				// Walks the marker segments. It stops at SOS, since entropy-coded data follows
				// with no length, at EOI, or at bytes that are not a marker.
				if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) return 1;
				// The stored length counts its own two bytes.
				int len = in.readUnsignedShort() - 2;
				if (len < 0) return 1;
				// 14 bytes are the least for "Exif\0\0" plus the 8-byte TIFF header. A non-Exif
				// APP1 is read past and the walk goes on.
				if (marker == 0xFFE1 && len >= 14) {
					byte[] seg = new byte[len];
					in.readFully(seg);
					if (seg[0] == 'E' && seg[1] == 'x' && seg[2] == 'i' && seg[3] == 'f' && seg[4] == 0 && seg[5] == 0) {
						// The TIFF header starts after the 6-byte "Exif\0\0", and its offsets
						// count from there.
						return readTiffOrientation(seg, 6);
					}
				} else {
					in.skipNBytes(len);
				}
			}
		} catch (IOException | RuntimeException e) {
			// A truncated or malformed file means no turning.
			return 1;
		}
	}

	/** the orientation tag (0x0112) of IFD0 of the TIFF structure starting at b[off] */
	private static int readTiffOrientation(byte[] b, int off) {
		boolean little;
		// "II" is little-endian, "MM" big-endian.
		if (b[off] == 'I' && b[off + 1] == 'I') little = true;
		else if (b[off] == 'M' && b[off + 1] == 'M') little = false;
		else return 1;
		if (u16(b, off + 2, little) != 42) return 1;
		// The offset counts from the TIFF header start (often 8, i.e. b[14]). The ifd < off test
		// also catches a large u32 that turned negative as an int.
		int ifd = off + (int) u32(b, off + 4, little);
		if (ifd < off || ifd + 2 > b.length) return 1;
		int n = u16(b, ifd, little);
		for (int i = 0; i < n; i++) {
			// Each entry is 12 bytes: tag 2, type 2, count 4, value 4.
			int e = ifd + 2 + i * 12;
			if (e + 12 > b.length) return 1;
			if (u16(b, e, little) == 0x0112) {
				int type = u16(b, e + 2, little);
				// Type 3 (SHORT) sits in the first two bytes of the value field, in the file's
				// byte order.
				int v = type == 3 ? u16(b, e + 8, little) : (int) u32(b, e + 8, little);
				// Values outside 1-8 are treated as upright.
				return v >= 1 && v <= 8 ? v : 1;
			}
		}
		return 1;
	}

	private static int u16(byte[] b, int i, boolean little) {
		int a = b[i] & 0xFF, c = b[i + 1] & 0xFF;
		return little ? (c << 8) | a : (a << 8) | c;
	}

	private static long u32(byte[] b, int i, boolean little) {
		// Built from two halves: bytes 08 00 00 00 little-endian give 8.
		long hi = u16(b, little ? i + 2 : i, little), lo = u16(b, little ? i : i + 2, little);
		return (hi << 16) | lo;
	}

	public void setAutoRotate(boolean autoRotate) { this.autoRotate = autoRotate; }
	public void setFullManualScaledImageName(String fullManualScaledImageName) { this.fullManualScaledImageName = fullManualScaledImageName; }
	public void setBrandFileName(String brandFileName) { this.brandFileName = brandFileName; }
	public void setBrandFileX(int brandFileX) { this.brandFileX = brandFileX; }
	public void setBrandFileY(int brandFileY) { this.brandFileY = brandFileY; }
	public void setWatermarkText(String watermarkText) { this.watermarkText = watermarkText; }
	public void setWatermarkSize(int watermarkSize) { this.watermarkSize = watermarkSize; }
	public void setWatermarkFont(String watermarkFont) { this.watermarkFont = watermarkFont; }
	public void setWatermarkColor(Color watermarkColor) { this.watermarkColor = watermarkColor; }
	public void setWmY(int wmY) { this.wmY = wmY; }
}
