// Stand-in for support-v4's EdgeEffectCompat, as TwoWayView 0.1.4 calls it: the platform
// EdgeEffect. The boolean results tell whether the host must redraw (the effect is showing).
// Not the library's code.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

public class EdgeEffectCompat {

  private final EdgeEffect edgeEffect;

  public EdgeEffectCompat(Context context) {
    edgeEffect = new EdgeEffect(context);
  }

  public void setSize(int width, int height) {
    edgeEffect.setSize(width, height);
  }

  public boolean isFinished() {
    return edgeEffect.isFinished();
  }

  public void finish() {
    edgeEffect.finish();
  }

  public boolean onPull(float deltaDistance) {
    edgeEffect.onPull(deltaDistance);
    return !edgeEffect.isFinished();
  }

  public boolean onRelease() {
    edgeEffect.onRelease();
    return !edgeEffect.isFinished();
  }

  public boolean onAbsorb(int velocity) {
    edgeEffect.onAbsorb(velocity);
    return !edgeEffect.isFinished();
  }

  public boolean draw(Canvas canvas) {
    return edgeEffect.draw(canvas);
  }
}
