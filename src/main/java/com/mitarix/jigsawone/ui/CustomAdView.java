package com.mitarix.jigsawone.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.mitarix.jigsawone.R;

/**
 * The app's own full-screen ad, shown when no interstitial has loaded. The close button dismisses
 * it, so the caller's OnDismissListener carries on (for example into the puzzle).
 */
public class CustomAdView extends Dialog {

    private ImageButton _closeAdButton;

    public CustomAdView(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.custom_ad_view);

        _closeAdButton = (ImageButton) findViewById(R.id.close_ad_button);
        _closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
