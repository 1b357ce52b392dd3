package com.raltalor.purple.android.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * An adapter that will set up an array based on a layout and binding the properties by a given {@link ViewHolder}.
 * <p/>
 * The {@link #createViewHolder(View, int)} method will be called, when the actual view is created.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    private final int layoutResId;

    protected final LayoutInflater inflater;

    /**
     * Create a new array adapter without a layout resource.
     */
    public BaseArrayAdapter(Context context) {
        // With resource 0, subclasses need to override createView(), because inflating resource id
        // 0 fails.
        this(context, 0);
    }

    /**
     * Create a new array adapter and provide a layout resource.
     */
    public BaseArrayAdapter(Context context, int layoutResource) {
        // ArrayAdapter's own resource is never used, since getView() is final and inflates
        // layoutResId through createView().
        super(context, 0);
        this.layoutResId = layoutResource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a newly inflated view. Recycled views keep their tag
        // holder, and every view is rebound below.
        if (convertView == null) {
            convertView = createView(position, parent);
            // position is only the first row this view is shown for; recycled views are later
            // bound to other positions.
            ViewHolder<T> viewHolder = createViewHolder(convertView, position);
            convertView.setTag(viewHolder);
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Create the view itself and set the {@link #layoutResId} there. The #convertView will be set to the
     * return value.
     */
    protected View createView(int position, ViewGroup parent) {
        return inflater.inflate(layoutResId, parent, false);
    }

    /**
     * Convert the view into a {@link ViewHolder}. The generic type must correspond to the item type of the adapter.
     */
    protected abstract ViewHolder<T> createViewHolder(View itemView, int position);

    protected final void bindView(int position, View convertView) {
        Object tag = convertView.getTag();

        // Views whose tag is not a ViewHolder, for example because createViewHolder() returned
        // null, are silently left unbound. The unchecked cast relies on createViewHolder()
        // returning a holder for T.
        if (tag instanceof ViewHolder<?>) {
            //noinspection unchecked
            T item = getItem(position);
            ((ViewHolder<T>) tag).bind(item, position);
        }
    }

    /**
     * Class to serve as the base class for holding the row's view.
     *
     * @param <T> The corresponding object type stored in the array holder.
     */
    public static abstract class ViewHolder<T> {

        protected final View itemView;

        protected ViewHolder(View view) {
            this.itemView = view;
        }

        public abstract void bind(T item, int position);
    }
}
