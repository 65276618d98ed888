/*
 * Holds one cell of an asymmetric grid: the columns and rows it spans, its position, a title and
 * an icon. The icon is given either as a drawable or as a resource id, and getDrawableIcon chooses
 * between the two.
 */
package com.obrevik.imp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

@SuppressLint("ParcelCreator")
public class AsymetricDemoItem implements AsymmetricItem {
    private int columnSpan;
    private int rowSpan;
    private int position;
    private int imgResID;
    private String title;
    private Drawable drawableIcon;
    Context context;

    /**
     * Stores the icon as a resource id and leaves drawableIcon null, so getDrawableIcon looks up
     * imgResID on every call.
     */
    public AsymetricDemoItem(int columnSpan, int rowSpan, int position, String title, int imgResID) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.title = title;
        this.imgResID = imgResID;
    }

    /**
     * Stores the icon drawable directly; imgResID stays 0 and is not used while this drawable is
     * non-null.
     */
    public AsymetricDemoItem(int columnSpan, int rowSpan, int position, String title, Drawable drawableIcon) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.title = title;
        this.drawableIcon = drawableIcon;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawableIcon() {
        // A drawable given to the constructor is returned as is; otherwise imgResID is loaded
        // through the context field's resources on each call, with no caching.
        return drawableIcon != null ? drawableIcon : context.getResources().getDrawable(imgResID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
