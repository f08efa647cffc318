/*
 * Keeps a frame at a fixed 720:406 width-to-height shape by working out the height from whatever
 * width the parent offers, then measuring its children against that height.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HeadFrameLayout extends FrameLayout
{
  
  public HeadFrameLayout( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }
  
  public HeadFrameLayout( Context context )
  {
    super( context );
  }
  
  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    int width = measure( widthMeasureSpec );
    if ( width != 0 )
    {
      // Integer arithmetic that truncates toward zero: a width of 720 gives 406, and a width of
      // 1080 gives 438480 / 720 = 609.
      int height = width * 406 / 720;
      setMeasuredDimension( width, height );
      // Passing an exact height spec to the superclass makes the children measure against the
      // derived height instead of the parent's height constraint.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY );
    }
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
  
  /**
   * Returns the size carried in the spec for every mode, so an UNSPECIFIED width of 0 leaves the
   * default measurement in place.
   */
  private int measure( int measureSpec )
  {
    int result = 0;
    int specMode = MeasureSpec.getMode( measureSpec );
    int specSize = MeasureSpec.getSize( measureSpec );
    if ( specMode == MeasureSpec.EXACTLY )
    {
      result = specSize;
    }
    else
    {
      result = specSize;
      if ( specMode == MeasureSpec.AT_MOST )
      {
        // Respect AT_MOST value if that was what is called for by
        // measureSpec
        result = Math.min( result, specSize );
      }
    }
    return result;
  }
}
