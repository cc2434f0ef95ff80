/*
 * Carries one boolean that a host sets later, notifying an optional receiver each time it is set.
 */
package com.evdavex.sdk;

/**
 * A yes/no answer that the host gives later; the receiver is told when it arrives.
 */
public class OptResult {

    private final ResultReceiver receiver;
    private boolean result;

    public OptResult(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Reads false until setResult has been called.
     */
    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        // The value is stored before the receiver is told, so onComplete can read it through
        // getResult; each further call notifies again.
        this.result = result;
        if (receiver != null) {
            receiver.onComplete(this);
        }
    }

    public interface ResultReceiver {
        void onComplete(OptResult result);
    }
}
