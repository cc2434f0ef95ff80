/*
 * Holds the number of the widget's last applied incremental package and renders it as the small
 * JSON object that pages receive, so incNo 3 becomes {"incNo":3}.
 */
package com.evdavex.update.patch;

/**
 * The result of a smart (incremental) update: the number of the last package that the app's
 * widget holds, 0 for the packaged widget.
 */
public class PatchInfo {

    public final int incNo;

    public PatchInfo(int incNo) {
        this.incNo = incNo;
    }

    /**
     * The JSON that pages get with the "smartupdatefinish" event.
     */
    @Override
    public String toString() {
        return "{\"incNo\":" + incNo + "}";
    }
}
