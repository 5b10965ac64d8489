package i0;

/**
 * One hot-update check of a config address, and the step it has reached.
 */
public class UpdateTask {

    private volatile UpdateStage stage = UpdateStage.CONFIG_FETCH;

    public UpdateStage getStage() {
        return stage;
    }

    public void setStage(UpdateStage stage) {
        this.stage = stage;
    }
}
