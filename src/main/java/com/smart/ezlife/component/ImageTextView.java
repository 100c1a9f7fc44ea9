/*
 * Compound row that inflates a layout holding a Fresco image view and a text view into itself,
 * then forwards image, padding and text calls to those two children.
 */
package com.smart.ezlife.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.R;

public class ImageTextView extends LinearLayout {
    private SimpleDraweeView headImage;
    private TextView contentText;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching to this LinearLayout makes the layout's views its children, so the lookups
        // below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.view_cm_image_text, this, true);

        headImage = (SimpleDraweeView) findViewById(R.id.cm_image_text_head);
        contentText = (TextView) findViewById(R.id.cm_image_text_content);
    }

    public void setImage(String imageUrl){
        // Fresco parses the string into a Uri and loads the image asynchronously.
        headImage.setImageURI(imageUrl);
    }

    public void setHeadPadding(int left, int top, int right, int bottom){
        headImage.setPadding(left, top, right, bottom);
    }

    public void setSize(int width, int height){

    }

    public void setText(String text){
        contentText.setText(text);
    }

    public void setTextSize(float size){
        // TextView treats this size as scaled pixels (sp).
        contentText.setTextSize(size);
    }

}
