/*
 * Classifies the primary external storage into fixed states, each with a numeric code and a
 * message for the user. It also answers whether a path or file is usable and how much space the
 * storage root has. getState() checks the mount state first and then the root directory, and
 * isAvailable() and the path checks build on it. The space queries return bytes, or the negative
 * UNKNOWN_SIZE code when StatFs fails.
 */
package com.evdavex.storage2;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.uzmap.pkg.uzcore.PathUtils;

import java.io.File;

/**
 * 存储状态检查
 */
public enum StorageState {

    /**
     * 正常访问
     */
    NORMAL(0, "正常访问"),
    /**
     * 无法访问
     */
    UNAVAILABLE(-1, "无法访问 SD 卡"),
    /**
     * 准备中
     */
    PREPARING(-2, "正在准备 USB 存储设备..."),
    /**
     * 容量不足
     */
    UNKNOWN_SIZE(-3, "存储空间不足"),
    /**
     * 无权限
     */
    NO_PERMISSION(-4, "需要读写手机存储权限");

    /**
     * Read once when the enum class loads. Every state and space check uses this fixed path.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private final String description;

    /**
     * NORMAL is 0 and every failure state has a negative code.
     */
    private final int code;

    private StorageState(int code, String description) {
        this.description = description;
        this.code = code;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getCode() {
        return code;
    }

    public static boolean isAvailable() {
        return NORMAL == getState();
    }

    public static boolean isWritablePath(String path) {
        if (path == null) {
            // With no path given, the answer falls back to whether the storage as a whole is
            // available.
            return isAvailable();
        } else if (PathUtils.isPrivatePath(path)) {
            // When PathUtils.isPrivatePath reports true, the result is true without any file
            // system check.
            return true;
        } else if (PathUtils.isExternalPath(path)) {
            return isAvailable();
        } else {
            path = path.replaceFirst("file://", "");
            return isWritableFile(new File(path));
        }
    }

    public static boolean isWritableFile(File file) {
        if (file == null)
            return isAvailable();
        // A directory or a path that does not exist yet is judged by its parent directory, and a
        // bare name without one is not usable. A path counts as usable if it is either writable or
        // readable.
        if (!file.isFile()) {
            file = file.getParentFile();
        }
        return file != null && (file.canWrite() || file.canRead());
    }

    public static StorageState getState() {
        String state = Environment.getExternalStorageState();
        // MEDIA_CHECKING maps to PREPARING. Any other state except MEDIA_MOUNTED, a read-only
        // mount included, maps to UNAVAILABLE.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        } else if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File root = new File(rootPath);
        if (!root.isDirectory()) {
            return UNAVAILABLE;
        } else if (!root.canWrite() && !root.canRead()) {
            // A root that is neither writable nor readable is reported as a permission problem
            // rather than missing storage.
            return NO_PERMISSION;
        }
        return NORMAL;
    }

    /**
     * 可用空间
     */
    public static long getAvailableSpace() {
        try {
            StatFs statFs = new StatFs(rootPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getAvailableBytes();
            } else {
                // Before API 18 the int getters are widened to long before multiplying, so the
                // product cannot overflow. For example, 1,000,000 blocks × 4096 bytes =
                // 4,096,000,000, which is above the int maximum of 2,147,483,647.
                return availableBlocks(statFs) * blockSize(statFs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception this returns -3, so callers must treat a negative result as unknown
        // rather than as a size.
        return UNKNOWN_SIZE.getCode();
    }

    /**
     * 总共空间
     */
    public static long getTotalSpace() {
        try {
            StatFs statFs = new StatFs(rootPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getTotalBytes();
            } else {
                return blockSize(statFs) * blockCount(statFs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN_SIZE.getCode();
    }

    @SuppressWarnings("deprecation")
    private static long availableBlocks(StatFs statFs) {
        // Uses the long getter from API 18 on, and the widened int getter on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? statFs.getAvailableBlocksLong()
                : statFs.getAvailableBlocks();
    }

    @SuppressWarnings("deprecation")
    private static long blockSize(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? statFs.getBlockSizeLong()
                : statFs.getBlockSize();
    }

    @SuppressWarnings("deprecation")
    private static long blockCount(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? statFs.getBlockCountLong()
                : statFs.getBlockCount();
    }

}
