/*
 * Holds one card's state in public fields: its number and mark values, front, back and select
 * image buttons, a layout, and an active flag.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.widget.FrameLayout;
import android.widget.ImageButton;

public class BaseCard{
    //proterty
    public int _intNumber = 0;
    public int _intMark = 0;
    public ImageButton _imageCard;
    public ImageButton _imageCardBack;
    public ImageButton _imageSelect;
    public FrameLayout _mylayout;
    public Boolean _isActive = false;
}
