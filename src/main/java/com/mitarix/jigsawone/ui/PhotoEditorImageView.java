package com.mitarix.jigsawone.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The photo editor's image pane. PhotoEditorFragment sizes it and sets its picture; it is
 * inflated from the photo_editor layout.
 */
public class PhotoEditorImageView extends AppCompatImageView {

    public PhotoEditorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
