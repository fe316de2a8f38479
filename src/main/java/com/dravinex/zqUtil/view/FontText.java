/*
 * Sets a TextView's typeface from an asset font in the fonts folder, named by the fontName
 * attribute in the custom namespace held in xmlns.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

/**
 * 通过设置自定义的xml属性，使得调用类可以设置字体名
 */
public class FontText extends TextView {
    private String mFontPath;
    private Typeface mTf;
    private final static String xmlns = "com.dravinex.view/fontText";
    private static final String fontDir = "fonts" + File.separator;

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * This constructor reads no attributes, so no custom font is applied.
     */
    public FontText(Context context) {
        super(context);
    }

    private void initView(Context context, AttributeSet attrs) {
        // attrs must not be null here. With no fontName attribute the default typeface stays, and
        // any load failure becomes a RuntimeException, so a misspelled name fails at inflation.
        mFontPath = attrs.getAttributeValue(xmlns, "fontName");

        if (mFontPath != null) {
            try {
                mTf = Typeface.createFromAsset(context.getAssets(), fontDir + mFontPath);
                this.setTypeface(mTf, Typeface.NORMAL);
            } catch (Exception e) {
                throw new RuntimeException(getClass().getName() + ": Typeface file name " +
                		"must right");
            }
        }
    }
}
