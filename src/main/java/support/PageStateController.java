package support;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

/** Switches a page's overlays: loading, error (title plus one action), or none over the content. */
public final class PageStateController {

    private final View loadingView;
    private final View errorView;
    private final TextView loadingLabel;
    private final TextView errorTitle;
    private final TextView errorAction;

    public PageStateController(View root, @IdRes int loadingId, @IdRes int errorId,
                               @IdRes int loadingLabelId, @IdRes int errorTitleId,
                               @IdRes int errorActionId) {
        loadingView = root.findViewById(loadingId);
        errorView = root.findViewById(errorId);
        loadingLabel = root.findViewById(loadingLabelId);
        errorTitle = root.findViewById(errorTitleId);
        errorAction = root.findViewById(errorActionId);
    }

    /** The overlays cover the page in its own colour, so the page below does not show through. */
    public void applyBackgroundColor(@ColorInt int color) {
        loadingView.setBackgroundColor(color);
        errorView.setBackgroundColor(color);
        loadingLabel.setTextColor(ColorHelper.contentColor(color));
        errorTitle.setTextColor(ColorHelper.contentColor(color));
    }

    /** Hides the error; the loading overlay shows only when enabled. */
    public void showLoading(boolean enabled) {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showError(String title, String action, @DrawableRes int actionBackground,
                          @ColorInt int actionTextColor, View.OnClickListener onAction) {
        loadingView.setVisibility(View.GONE);
        errorTitle.setText(title);
        errorAction.setText(action);
        errorAction.setBackgroundResource(actionBackground);
        errorAction.setTextColor(actionTextColor);
        errorAction.setOnClickListener(onAction);
        errorView.setVisibility(View.VISIBLE);
    }
}
