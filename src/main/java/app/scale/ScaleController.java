package app.scale;

/** Something that a pinch gesture zooms: ScaleTouchHandler reads and sets its scale. */
public interface ScaleController {

    float getScale();

    void setScale(float scale);

    void onScaleEnd();
}
