/*
 * Forwards adapter data-set events to its wheel: a change invalidates the wheel with false, an
 * invalidation with true.
 */
package unnamed;

import android.database.DataSetObserver;

import com.gardato.rpgtodo.view.wheel.WheelView;

public final class WheelDataObserver extends DataSetObserver {

	private WheelView wheelView;
	
	public WheelDataObserver(WheelView wheelView) {
		super();
		this.wheelView = wheelView;
	}

	@Override
	public void onChanged() {
		wheelView.invalidateWheel(false);
	}

	@Override
	public void onInvalidated() {
		wheelView.invalidateWheel(true);
	}
}
