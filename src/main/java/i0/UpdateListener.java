package i0;

/**
 * Progress of a hot update, called on the main thread. Each task ends with exactly one of onCancel
 * (updates disabled), onEnd (nothing to install), onError or onSuccess.
 */
public abstract class UpdateListener {

    public void onCancel(UpdateTask task) {
    }

    public void onConfigSuccess(UpdateTask task, String version) {
    }

    public void onGrayStatus(UpdateTask task, boolean inGray) {
    }

    public void onDownloadStart(UpdateTask task) {
    }

    public void onDownloadComplete(UpdateTask task) {
    }

    public void onEnd(UpdateTask task) {
    }

    public void onError(UpdateTask task, Throwable throwable) {
    }

    public void onSuccess(UpdateTask task, String version) {
    }
}
