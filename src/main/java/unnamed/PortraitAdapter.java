/*
 * Supplies one ImageView per entry in the fragment's templates array, each showing that template's
 * icon in the portrait gallery. It reports zero items while the array is null. Each position
 * doubles as the item and its id, so a selected position maps straight back to the templates
 * array.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gardato.rpgtodo.R;

public final class PortraitAdapter extends BaseAdapter {
	
	private Context context;
	private CharacterEditFragment fragment;
	
	
	public PortraitAdapter(CharacterEditFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
		
		TypedArray array = this.context.obtainStyledAttributes(R.styleable.PortraitGallery);
		array.getResourceId(R.styleable.PortraitGallery_android_galleryItemBackground, 0);
		array.recycle();
	}
	
	@Override
	public final int getCount() {
		return fragment.templates != null ? fragment.templates.length : 0;
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns the position itself, boxed, instead of a template object.
		return position;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view already has its size, scale type and background, so only new views are
		// set up here.
		if (convertView != null) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					fragment.getResources().getDimensionPixelOffset(R.dimen.portraitGallery_width),
					fragment.getResources().getDimensionPixelOffset(R.dimen.portraitGallery_height)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(R.drawable.gallery_background);
		} 
		
		// The image is set on every call because a recycled view may still show another template's
		// icon.
		imageView.setImageResource(fragment.templates[position].iconResId);
		return imageView;
	}
}
