/*
 * Draws a text view over two concentric circles, an outer ring in strokeColor and an inner disc in
 * solidColor, after forcing the view square. The dp setters convert to pixels with the display
 * density, while the color setters store values used on the next draw.
 */
package com.sydarix.dingultube.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {
  // attrs
  public int strokeColor;
  public float strokeWidth;
  public int solidColor;
  /**
   * Radius in pixels; it stays 20 px until setRadius converts a dp value.
   */
  public float radius = 20;


  public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CircularTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircularTextView(Context context) {
    super(context);
  }

  @Override
  public void draw(Canvas canvas) {

    Paint circleStroke = new Paint();
    circleStroke.setColor(strokeColor);
    circleStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

    Paint circleSolid = new Paint();
    circleSolid.setColor(solidColor);
    circleSolid.setFlags(Paint.ANTI_ALIAS_FLAG);

    int h = getHeight();
    int w = getWidth();

    // The larger side wins, so a 40 by 60 view becomes 60 by 60.
    if (h > w) {
      w = h;
    } else {
      h = w;
    }

    // The setters request layout and redraw, so they run only when the size they set changes.
    if (getMaxHeight() != h || getMaxWidth() != w) {
      setHeight(h);
      setWidth(w);
    }


    // The inner disc is smaller by strokeWidth, so radius 20 and stroke 3 leave a 3 px ring; the
    // text is drawn last, on top of both circles.
    canvas.drawCircle(w / 2, h / 2, radius, circleStroke);
    canvas.drawCircle(w / 2, h / 2, radius - strokeWidth, circleSolid);
    super.draw(canvas);
  }

  public void setStrokeWidth(int dp) {
    float scale = getContext().getResources().getDisplayMetrics().density;
    strokeWidth = dp * scale;
  }

  public void setStrokeColor(int color) {
    strokeColor = color;
  }

  public void setSolidColor(int color) {
    solidColor = color;
  }

  public void setRadius(int radius) {
    this.radius = radius * getContext().getResources().getDisplayMetrics().density;
  }
}
