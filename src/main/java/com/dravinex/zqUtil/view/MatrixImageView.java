/*
 * An ImageView that scales its drawable uniformly to fill the view width, anchored at the top-left
 * corner. It does this by rebuilding the image matrix each time the frame changes.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MatrixImageView extends ImageView {

	public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MatrixImageView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed=false;
		// Without a drawable there is no intrinsic width to scale against.
		if(getDrawable()==null){
			changed=super.setFrame(l, t, r, b);
		}else{
		     Matrix matrix = getImageMatrix();
		     // getWidth() still holds the frame from before super.setFrame, so the scale uses the
		     // new frame's width, r - l.
		     float widthScale =  (float)(r - l)/getDrawable().getIntrinsicWidth();
		     // The same factor on both axes keeps the aspect ratio. For example, 200 px intrinsic
		     // width in a 600 px frame gives scale 3.
		     matrix.setScale(widthScale, widthScale, 0, 0);
		     setImageMatrix(matrix);
			 changed=super.setFrame(l, t, r, b);
		}
		return changed;
	}
}
