package it.quamezo.util;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Scales every JPEG of a folder with ScaleImage, in a background thread that the constructor starts
 * and a pool of worker threads; the progress is the status message of tag "SCALE IMAGES " + name.
 */
public class ScaleImages {

	private final ApplParmFull ap;
	private final String sourceDir;
	private final String name;
	private final long maxFiles;
	private final int scaledWidth;
	private final int scaledHeight;
	private final boolean autoRotate;
	private final boolean overwrite;
	private final String brandFileName;
	private final String destDir;
	private final int maxThreads;

	/**
	 * Starts scaling the .jpg files of sourceDir into the folder destDir + name + "/".
	 *
	 * @param name          the name of the set (the last folder of the photos' path)
	 * @param maxFiles      the most files to scale, 0 for all
	 * @param scaledWidth   the width of the scaled images (as ScaleImage)
	 * @param scaledHeight  the height of the scaled images (as ScaleImage)
	 * @param autoRotate    turn each image upright from its EXIF orientation
	 * @param overwrite     replace the scaled images that exist already
	 * @param brandFileName a logo drawn at the top left of each image, null for none
	 * @param maxThreads    the images scaled at the same time
	 */
	public ScaleImages(ApplParmFull ap, String sourceDir, String name, long maxFiles, int scaledWidth, int scaledHeight,
			boolean autoRotate, boolean overwrite, String brandFileName, String destDir, int maxThreads) {
		this.ap = ap;
		this.sourceDir = sourceDir;
		this.name = name == null ? "" : name;
		this.maxFiles = maxFiles;
		this.scaledWidth = scaledWidth;
		this.scaledHeight = scaledHeight;
		this.autoRotate = autoRotate;
		this.overwrite = overwrite;
		this.brandFileName = brandFileName;
		this.destDir = destDir;
		// At least one worker.
		this.maxThreads = Math.max(1, maxThreads);
		// The constructor returns at once while the work goes on. A daemon thread does not keep
		// the JVM alive.
		Thread th = new Thread(this::scaleAll, "ScaleImages " + this.name);
		th.setDaemon(true);
		th.start();
	}

	private void scaleAll() {
		String tag = "SCALE IMAGES " + name;
		Timer timer = new Timer();
		timer.start();
		int ok = 0, ko = 0;
		StringBuilder err = new StringBuilder();
		ExecutorService pool = Executors.newFixedThreadPool(maxThreads);
		try {
			// Names ending .jpg or .jpeg in any case. listFiles gives null for a missing or
			// unreadable folder, hence the empty array.
			File[] files = new File(sourceDir).listFiles((d, n) -> n.toLowerCase().matches(".*\\.jpe?g"));
			if (files == null) files = new File[0];
			// Sorted so maxFiles keeps the first files by name.
			Arrays.sort(files);
			if (maxFiles > 0 && files.length > maxFiles) files = Arrays.copyOf(files, (int) maxFiles);
			// destDir "/foto" with name "gita" gives "/foto/gita/"; an empty name uses destDir
			// itself.
			String outDir = destDir + (destDir.endsWith("/") || destDir.endsWith(File.separator) ? "" : "/") + name
					+ (name.isEmpty() ? "" : "/");
			new File(outDir).mkdirs();
			StatusMsg.updateMsgByTag(ap, tag, "riduzione di " + files.length + " foto in " + outDir + " ...");
			List<Future<ResParm>> results = new ArrayList<>();
			for (File f : files) {
				// Quality 0 means 0.85. No watermark; the logo goes at 0,0.
				ScaleImage si = new ScaleImage(f.getPath(), outDir, 0, scaledWidth, scaledHeight, autoRotate, overwrite);
				if (brandFileName != null) si.setBrandFileName(brandFileName);
				results.add(pool.submit(si::scaleIt));
			}
			// Results are read in submit order, and progress is posted every 10 photos.
			for (int i = 0; i < results.size(); i++) {
				ResParm rp;
				try {
					rp = results.get(i).get();
				} catch (Exception e) {
					rp = new ResParm(false, e);
				}
				if (rp.getStatus()) {
					ok++;
				} else {
					ko++;
					err.append(rp.getMsg()).append("\n");
				}
				if ((i + 1) % 10 == 0) {
					StatusMsg.updateMsgByTag(ap, tag, "ridotte " + (i + 1) + " foto su " + results.size());
				}
			}
			timer.stop();
			String msg = "riduzione conclusa: DURATA " + timer.getDurataHourMin() + " - ridotte " + ok + " foto, errori: " + ko;
			ap.writeLog(tag + " " + msg + (err.length() > 0 ? "\n" + err : ""));
			StatusMsg.updateMsgByTag(ap, tag, msg);
			// The closing message stays 5 seconds before the finally removes it.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			ap.writeLog(tag + " ERRORE!! " + e);
		} finally {
			// shutdown() lets queued tasks finish.
			pool.shutdown();
			StatusMsg.deleteMsgByTag(ap, tag);
			ap.removeCPConnection();
		}
	}
}
