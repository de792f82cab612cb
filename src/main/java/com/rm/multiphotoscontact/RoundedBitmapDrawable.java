/*
 * Draws a bitmap clipped to a rounded rectangle inset by padding, using a BitmapShader scaled to
 * cover the bounds, with an optional footer bitmap over the lower part. onBoundsChange works out
 * the inset rectangle and the shader scale, and draw uses both.
 */
package com.rm.multiphotoscontact;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable
{

    private Bitmap bitmap;
    private Bitmap footerBitmap;
    private final RectF     drawBounds        = new RectF( );
    private final Paint     paint;
    final private int padding;

    RoundedBitmapDrawable(Bitmap bitmap,float r,int padding)
    {
        this.cornerRadius = r;
        this.bitmap=bitmap;
        shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
        paint = new Paint( );
        paint.setAntiAlias( true );
        paint.setShader( shader );
        // Smooths the bitmap when the shader scales it; only this constructor sets it.
        paint.setFilterBitmap(true);
        this.padding=padding;
    }

    RoundedBitmapDrawable(Bitmap bitmap,Bitmap fb,float r,int padding)
    {
        this.cornerRadius = r;
        this.footerBitmap=fb;
        this.bitmap=bitmap;
        shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
        paint = new Paint( );
        paint.setAntiAlias( true );
        paint.setShader( shader );
        this.padding=padding;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange( bounds );
        // Uses only the bounds' size, so a 100x100 bounds with padding 4 gives (4,4,96,96)
        // measured from the origin.
        drawBounds.set(padding, padding, bounds.width()-padding, bounds.height()-padding );

        if (bitmap != null)
        {
            final float bitmapWidth = bitmap.getWidth( );
            final float bitmapHeight = bitmap.getHeight( );
            final float scaleX = bounds.width( ) / bitmapWidth;
            final float scaleY = bounds.height( ) / bitmapHeight;
            // The larger scale makes the bitmap cover the full bounds: a 50x100 bitmap in 100x100
            // gets scale 2, becomes 100x200, and its lower half falls outside, anchored at the
            // top-left.
            final float scale = Math.max( scaleX, scaleY);
            final Matrix shaderMatrix = new Matrix( );
            shaderMatrix.setScale( scale, scale);
            shader.setLocalMatrix( shaderMatrix );
        }
    }

    private final float cornerRadius;
    private BitmapShader shader;

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawRoundRect(drawBounds, cornerRadius, cornerRadius, paint);
        if (footerBitmap!=null)
        {
            Rect src=new Rect(0,0,footerBitmap.getWidth(),footerBitmap.getHeight());
            // On a 200x200 canvas with a 300x40 footer: height 50 capped to 40, width 150, shifted
            // right 25 to centre it, and raised by the height plus twice the padding.
            int desth=canvas.getHeight()/4;
            int destw=canvas.getWidth()-canvas.getWidth()/4;
            if (desth>footerBitmap.getHeight())
                desth=footerBitmap.getHeight();
            Rect dest=new Rect(0,0,destw,desth);
            canvas.save();
            canvas.translate(canvas.getWidth()/8, canvas.getHeight()-(desth+padding*2));
            canvas.drawBitmap(footerBitmap, src, dest, null);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the rounded image; the footer is drawn with a null
        // paint.
        paint.setAlpha( alpha );
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
