package com.evdavex.update.patch;

/**
 * The result of a smart (incremental) update.
 */
public class PatchInfo {
}
