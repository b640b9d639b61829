/*
 * Turns item indexes into text rows for WheelView: subclasses supply the count and the text, and
 * this class builds or reuses the views and finds the TextView to fill. Views come from the item
 * layout when one is set, or else a built-in one-line centred TextView is made. Observers
 * registered here are how the wheel hears of data changes, through dataSetObservable.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the item views of a wheel, each showing the text of one item.
 */
public abstract class AbstractWheelTextAdapter {

	/**
	 * Observers told of data changes. Subclasses call notifyChanged or notifyInvalidated on it.
	 */
	protected final DataSetObservable dataSetObservable = new DataSetObservable();

	protected final Context context;
	private final LayoutInflater inflater;

	/**
	 * The layout of an item, 0 for a plain TextView.
	 */
	private int itemResource;

	/**
	 * The id of the TextView within the item layout, 0 when the item view is the TextView itself.
	 */
	private int itemTextResource;

	/**
	 * @param context the current context
	 * @param itemResource the item layout, 0 for a plain TextView
	 * @param itemTextResource the id of the TextView within the layout, 0 for the item view itself
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		// Made once from the context and reused for every item view.
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/**
	 * @return the number of items
	 */
	public abstract int getItemsCount();

	/**
	 * @param index the item index, from 0 to getItemsCount() - 1
	 * @return the text shown for the item
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the view of an item, reusing convertView when it is given.
	 *
	 * @param index the item index
	 * @param convertView a recycled item view, or null
	 * @param parent the layout the view goes into
	 * @return the item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Text is set on reused views too, since a recycled view still shows its old item.
		View view = convertView != null ? convertView : createView(parent);
		TextView textView = getTextView(view);
		// A view without a matching TextView is returned unfilled, not rejected.
		if (textView != null) {
			textView.setText(getItemText(index));
		}
		return view;
	}

	/**
	 * Returns a view as tall as an item for a position outside the items. The wheel hides it.
	 *
	 * @param convertView a recycled empty view, or null
	 * @param parent the layout the view goes into
	 * @return the empty view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A recycled view is returned untouched, with no text cleared.
		if (convertView != null) {
			return convertView;
		}
		View view = createView(parent);
		TextView textView = getTextView(view);
		if (textView != null) {
			textView.setText("");
		}
		return view;
	}

	/**
	 * @param itemResource the item layout, 0 for a plain TextView
	 */
	public void setItemResource(int itemResource) {
		// Applies to views created afterwards; views already made or cached keep the old layout.
		this.itemResource = itemResource;
	}

	/**
	 * @param itemTextResource the id of the TextView within the layout, 0 for the item view itself
	 */
	public void setItemTextResource(int itemTextResource) {
		// Later lookups use the new id on every view, including views made with an earlier layout.
		this.itemTextResource = itemTextResource;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Inflates the item layout, or makes a centred TextView when there is none.
	 */
	private View createView(ViewGroup parent) {
		if (itemResource != 0) {
			return inflater.inflate(itemResource, parent, false);
		}
		TextView view = new TextView(context);
		// Full width and wrapped height, so the text centres across the row and the row's height
		// follows the text.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		view.setTextColor(0xFF111111);
		// Eight density-independent pixels converted to pixels for this screen.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		// One line keeps each row's height fixed, which matters because the wheel measures only
		// the current row and uses that height for all.
		view.setMaxLines(1);
		return view;
	}

	/**
	 * @return the view's TextView, or null when it has none
	 */
	private TextView getTextView(View view) {
		if (itemTextResource == 0) {
			// With no id, only a view that is itself a TextView can be filled.
			return view instanceof TextView ? (TextView) view : null;
		}
		View textView = view.findViewById(itemTextResource);
		// A missing id or a match that is not a TextView gives null, which callers treat as
		// nothing to fill.
		return textView instanceof TextView ? (TextView) textView : null;
	}
}
