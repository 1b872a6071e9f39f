/*
 * Forwards a view click to the activity's onBackPressed, so a back button acts like the system
 * back key.
 */
package quality.ui;

import android.view.View;

import im.zego.zegoquality.activity.QualityWebViewActivity;

/**
 * 回退按钮
 */
public class BackClickListener implements View.OnClickListener {

    public final QualityWebViewActivity activity;

    public BackClickListener(QualityWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
