/*
 * Chooses where captured media is stored and names the files. Two private instances, one for the
 * image pattern and one for the video pattern, turn a millisecond time into a name at one-second
 * resolution. They add a counter when several files are named within the same second, so rapid
 * captures get distinct names. saveImage writes JPEG bytes to a fresh image file, and
 * createVideoThumb writes a JPEG frame next to a video.
 */
package com.dorrobex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.evdavex.core.permission.PermissionUtils;
import com.evdavex.common.util.FileUtil;
import com.evdavex.log.LogConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class MediaFiles {
	
	/**
	 * @return
	 * 		拍摄目录
	 */
	public static File getOutputDir(Context context) {
		final File dir;
		// With storage permission, files go to the public DCIM/Camera folder; otherwise they go to
		// the app's own DCIM folder, which getExternalFilesDir may return as null, and then no
		// directory is created.
		if (PermissionUtils.hasStoragePermission(context)) {
			dir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), "Camera");
		} else {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		}
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * @return
	 * 		新的图片存储文件，文件名由时间信息构成
	 */
	public static File newImageFile(Context context) {
		final File dir = getOutputDir(context);
		final String imgName = newImageName();
		return new File(dir, imgName);
	}
	
	/**
	 * @return
	 * 		新的视频存储文件，文件名由时间信息构成
	 */
	public static File newVideoFile(Context context) {
		final File dir = getOutputDir(context);
		final String videoName = newVideoName();
		return new File(dir, videoName);
	}
	
	public static String newImageName() {
		return formatImageName(System.currentTimeMillis());
	}
	
	public static String newVideoName() {
		return formatVideoName(System.currentTimeMillis(), 
				MediaRecorder.OutputFormat.MPEG_4);
	}
	
	public static String formatImageName(long time) {
		// Locking on the namer serialises use of its SimpleDateFormat and counter fields across
		// threads.
		synchronized (imageNamer) {
			return imageNamer.uniqueTimestamp(time) + ".jpeg";
		}
	}
	
	public static String thumbName(String videoName) {
		// For "/d/VID_x.mp4" the result is "/d/VID_x_thumb.jpeg".
		videoName = videoName.replace(".mp4", "").replace(".3gp", "");
		return videoName + "_thumb.jpeg";
	}
	
	public static String formatVideoName(long time, int profile) {
		synchronized (imageNamer) {
			final String unique = videoNamer.uniqueTimestamp(time);
			return unique + videoExtension(profile);
		}
	}
	
	public static String saveImage(byte[] data, Context context) {
		OutputStream output = null;
		File file = newImageFile(context);
		try {
			 output = new FileOutputStream(file);
			 output.write(data);
			 output.flush();
		} catch (IOException ioe) {
			LogConfig.error(
				"acw", "Cannot write to " + file, ioe);
		} finally {
			FileUtil.closeQuietly(output);
		}
		// The path is returned even when writing failed; the failure is only logged.
		return file.getAbsolutePath();
	}
	
	public static String createVideoThumb(File video) {
		final String videoPath = video.getAbsolutePath();
		final String thumbPath = thumbName(videoPath);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		if (bitmap != null) {
			OutputStream output = null;
			try {
				 output = new BufferedOutputStream(
						 new FileOutputStream(thumbPath));
				 bitmap.compress(Bitmap.CompressFormat.JPEG,
						 Quality.NORMAL.getScore(), output);
				 output.flush();
				 bitmap.recycle();
			} catch (IOException ioe) {
				LogConfig.error(
					"acw", "Cannot write to " + thumbPath, ioe);
			} finally {
				FileUtil.closeQuietly(output);
			}
			return thumbPath;
		} else {
			return "";
		}
	}
	
	private static String videoExtension(int profile) {
		if (profile == MediaRecorder.OutputFormat.MPEG_4) {
			return ".mp4";
		} else {
			return ".3gp";
		}
	}
	
	private static final MediaFiles imageNamer =
			new MediaFiles("'IMG'_yyyyMMdd_HHmmss");
	
	private static final MediaFiles videoNamer =
			new MediaFiles("'VID'_yyyyMMdd_HHmmss");
	
	private final SimpleDateFormat dateFormat;
	
	private long lastTimestamp;
	
	/**
	 * Number of extra names already handed out in the current second; 0 means only the first name,
	 * which has no suffix.
	 */
	private int sameSecondCount;
	
	private MediaFiles(String pattern) {
		this.dateFormat = new SimpleDateFormat(pattern);
	}
	
	/**
	 * Example: calls at 10:00:00.200, 10:00:00.700 and 10:00:01.100 give IMG_<day>_100000,
	 * IMG_<day>_100000_1 and then IMG_<day>_100001, with the counter reset to 0. lastTimestamp
	 * changes only when the second changes, so each comparison is against the first call of the
	 * current second.
	 */
	private String uniqueTimestamp(long time) {
		final Date date = new Date(time);
		String value = dateFormat.format(date);
		if (time / 1000 == lastTimestamp / 1000) {
			sameSecondCount++;
			value += "_" + sameSecondCount;
		} else {
			lastTimestamp = time;
			sameSecondCount = 0;
		}
		return value;
	}
	
}
