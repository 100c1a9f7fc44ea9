/*
 * Lays out an image and a CustomTextView inside a RelativeLayout, with the image placed left of,
 * above, right of or below the text as the layout attributes choose, and a gap between the two.
 * init reads each attribute once and builds both children, and the public setters change the text
 * and image afterwards. A checked flag swaps the image between an unchecked resource, taken from
 * the image attribute, and a checked resource that comes from setCheckedImgResId.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.ezlife.R;

public class ImageTextView2 extends RelativeLayout
{
    public static final int POSITION_LEFT = 0;
    
    public static final int POSITION_TOP = 1;
    
    public static final int POSITION_RIGHT = 2;
    
    public static final int POSITION_BOTTOM = 3;
    
    /**
     * Fixed IDs let the RIGHT_OF and BELOW rules in init refer to each child.
     */
    public static final int IMAGE_VIEW_ID = 101;
    
    public static final int TEXT_VIEW_ID = 102;
    
    private ImageView imageView;
    
    private CustomTextView textView;
    
    public static final int STATE_UNCHECKED = 0; //false
    
    public static final int STATE_CHECKED = 1; //true
    
    /**
     * Default for the image and colour lookups; init compares against it to skip those settings
     * when the attribute is absent.
     */
    public static final int NO_RESOURCE = -1;
    
    private boolean checked;
    
    /**
     * Set only from the image attribute, and stays 0 when that attribute is absent.
     */
    private int uncheckedImageResId;
    
    /**
     * Stays 0 until setCheckedImgResId is called.
     */
    private int checkedImageResId;
    
    /**
     * Used as a raw pixel count when the spacing attribute is absent.
     */
    public static final int DEFAULT_SPACING = 5;
    
    public ImageTextView2(Context context)
    {
        this(context, null);
    }
    
    public ImageTextView2(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ImageTextView2(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SImageText);
        int imgResId = ta.getResourceId(R.styleable.SImageText_sImageTextImage, ImageTextView2.NO_RESOURCE);
        // WRAP_CONTENT comes back unchanged as the default when the width or height attribute is
        // absent.
        int imgWidth = ta.getDimensionPixelSize(R.styleable.SImageText_sImageTextImageWidth, ImageTextView2.LayoutParams.WRAP_CONTENT);
        int imgHeight = ta.getDimensionPixelSize(R.styleable.SImageText_sImageTextImageHeight, ImageTextView2.LayoutParams.WRAP_CONTENT);
        int imgPosition = ta.getInt(R.styleable.SImageText_sImageTextImagePosition, ImageTextView2.POSITION_LEFT);
        
        String text = ta.getString(R.styleable.SImageText_sImageTextText);
        int textColorResId = ta.getResourceId(R.styleable.SImageText_sImageTextColor, ImageTextView2.NO_RESOURCE);
        float textSize = ta.getDimensionPixelSize(R.styleable.SImageText_sImageTextSize, ImageTextView2.NO_RESOURCE);
        // Only 1 turns on fake bold; any other value leaves normal weight.
        int bold = ta.getInt(R.styleable.SImageText_sImageTextBold, 0);
        
        int drawablePadding = ta.getDimensionPixelSize(R.styleable.SImageText_sImageTextSpacing, ImageTextView2.DEFAULT_SPACING);
        ta.recycle();
        
        imageView = new ImageView(context);
        imageView.setId(ImageTextView2.IMAGE_VIEW_ID);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (imgResId != ImageTextView2.NO_RESOURCE)
        {
            imageView.setImageResource(imgResId);
            uncheckedImageResId = imgResId;
        }
        RelativeLayout.LayoutParams ivLayoutParams = new LayoutParams(
            imgWidth,
            imgHeight);
        
        textView = new CustomTextView(context);
        RelativeLayout.LayoutParams tvLayoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        textView.setText(text);
        textView.setId(ImageTextView2.TEXT_VIEW_ID);
        // getDimensionPixelSize already gave pixels, so the unit passed here is px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColorResId != ImageTextView2.NO_RESOURCE)
        {
            textView.setTextColor(context.getResources().getColor(
                textColorResId));
        }
        
        if (bold == 1)
        {
            textView.getPaint().setFakeBoldText(true);
        }
        
        // Any other position value adds no rules, so both children sit at the top-left of this
        // layout and overlap.
        switch (imgPosition)
        {
            case POSITION_LEFT:
                ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tvLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                    ImageTextView2.IMAGE_VIEW_ID);
                tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tvLayoutParams.leftMargin = drawablePadding;
                break;
            case POSITION_TOP:
                ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ivLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvLayoutParams.addRule(RelativeLayout.BELOW,
                    ImageTextView2.IMAGE_VIEW_ID);
                tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvLayoutParams.topMargin = drawablePadding;
                break;
            case POSITION_RIGHT:
                // Mirrors the left case: the text anchors the row and the image follows it,
                // drawablePadding to the right.
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ivLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                    ImageTextView2.TEXT_VIEW_ID);
                ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ivLayoutParams.leftMargin = drawablePadding;
                break;
            case POSITION_BOTTOM:
                // Mirrors the top case, with the text first and the image below it.
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ivLayoutParams.addRule(RelativeLayout.BELOW,
                    ImageTextView2.TEXT_VIEW_ID);
                ivLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ivLayoutParams.topMargin = drawablePadding;
                break;
            default:
                break;
        }
        
        addView(imageView, ivLayoutParams);
        addView(textView, tvLayoutParams);
    }
    
    public void setText(String text)
    {
        this.textView.setText(text);
    }
    
    public void setText(int resId)
    {
        this.textView.setText(resId);
    }
    
    public void setImage(int resId)
    {
        imageView.setImageResource(resId);
    }
    
    public void setCheckedImgResId(int resId)
    {
        this.checkedImageResId = resId;
    }
    
    /**
     * Both branches update the flag and the shown image together.
     */
    public void setChecked(boolean checked)
    {
        if (checked)
        {
            showChecked();
        }
        else
        {
            showUnchecked();
        }
    }
    
    public void showChecked()
    {
        checked = true;
        setImage(checkedImageResId);
    }
    
    public void showUnchecked()
    {
        checked = false;
        setImage(uncheckedImageResId);
    }
    
    /**
     * Example: when unchecked, checked becomes true, setChecked shows the checked image, and true
     * is returned.
     */
    public boolean toggle()
    {
        checked = !checked;
        setChecked(checked);
        return checked;
    }
}
