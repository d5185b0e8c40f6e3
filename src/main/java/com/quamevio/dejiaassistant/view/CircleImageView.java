package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;

/**
 * ImageView that draws its drawable clipped to an oval, with an optional circular border. It draws
 * nothing in edit mode, for a null drawable or for a NinePatchDrawable.
 */
public class CircleImageView extends ImageView {

    private Paint maskPaint;
    
    private int borderWidth = 3;
    private int borderColor = Color.parseColor("#f2f2f2");
    
    private Bitmap maskBitmap;
    /**
     * DST_IN keeps destination pixels only where the mask is opaque.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    
    private boolean useDefaultStyle = false;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // These are raw indices into R.styleable.CircleImageView and must match the generated
        // index of each attribute.
        borderColor = ta.getColor(1, borderColor);
        borderWidth = ta.getDimensionPixelOffset(0, borderWidth); 
        ta.recycle();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setUseDefaultStyle(boolean useDefaultStyle) {
        this.useDefaultStyle = useDefaultStyle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isInEditMode()) {
            return;
        }
        if(useDefaultStyle) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if(drawable == null || (drawable instanceof NinePatchDrawable)) {
            return;
        }
        if(maskPaint == null) {
            Paint paint = new Paint();
            paint.setFilterBitmap(false);
            paint.setAntiAlias(true);
            paint.setXfermode(xfermode);
            maskPaint = paint;
        }
                
        int sWidth = this.getWidth();
        int sHeight = this.getHeight();
        
        //draw img
        int count = canvas.saveLayer(0, 0, sWidth, sHeight, null, Canvas.MATRIX_SAVE_FLAG|Canvas.CLIP_SAVE_FLAG|Canvas.HAS_ALPHA_LAYER_SAVE_FLAG|Canvas.FULL_COLOR_LAYER_SAVE_FLAG|Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The image goes into the offscreen layer saved just above, so the DST_IN mask cuts only
        // the image and not what is already on the canvas.
        super.onDraw(canvas);
        
        //draw mask
    	if(maskBitmap == null || maskBitmap.isRecycled()
    			|| maskBitmap.getWidth() != sWidth || maskBitmap.getHeight() != sHeight) {
    		maskBitmap = createMask(sWidth, sHeight);
    	}
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        // Restoring composites the masked layer. The border is drawn afterwards, so the mask does
        // not clip it.
        canvas.restoreToCount(count);
        
        //draw border
        drawBorder(canvas, sWidth, sHeight);
    }


    private void drawBorder(Canvas canvas, int sWidth, int sHeight) {
        if(borderWidth != 0) {
        	Paint paint = new Paint();
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setAntiAlias(true);
        	paint.setColor(borderColor);
        	paint.setStrokeWidth(borderWidth);
        	// The radius comes from the width only. For a 100 px width and a 3 px border, the
        	// centre is (50,50) and the radius is 47.
        	canvas.drawCircle(sWidth>>1, sHeight>>1, (sWidth>>1)-borderWidth, paint);
        }
    }
    
	public Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);        
        Paint paint = new Paint();
        // The oval is inset by borderWidth on each side, so a 100×100 view with a border of 3
        // gives an oval from 3 to 97. Only the alpha of the default opaque paint matters to
        // DST_IN.
        int offset = borderWidth != 0 ? borderWidth : 0;
        canvas.drawOval(new RectF(offset, offset, width - offset, height - offset), paint);
        return mask;
	}
}
