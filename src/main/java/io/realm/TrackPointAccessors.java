/*
 * Declares get and set accessors for six values: integers x and y, a Date timestamp, and floats
 * for altitude, horizontal accuracy and vertical accuracy.
 */
package io.realm;

import java.util.Date;

public interface TrackPointAccessors {
    public int getX();
    public void setX(int value);
    public int getY();
    public void setY(int value);
    public Date getTimestamp();
    public void setTimestamp(Date value);
    public float getAltitude();
    public void setAltitude(float value);
    public float getHorizontalAccuracy();
    public void setHorizontalAccuracy(float value);
    public float getVerticalAccuracy();
    public void setVerticalAccuracy(float value);
}
