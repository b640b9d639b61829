/*
 * Shows a modal dialog that sums up an XP change: any level change, any attribute change, the XP
 * text, and a bar that animates from the old XP toward the new value. setData fills the fields
 * before the view is built, and onSaveInstanceState and onCreate carry them across recreation.
 * onCreateView chooses which texts are primary or secondary, computes the bar's bounds from the
 * new XP, and posts XpProgressRunnable. That runnable reads and updates the package-private fields
 * here. The OK button runs the dismiss listener if one is set.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

public final class XpDialogFragment 
	extends BaseDialogFragment 
	implements View.OnClickListener {
	
	private String levelText;
	private int levelValue;
	private int oldLevelValue;

	private String attributeText;
	private Attribute attribute;
	private int attributeValue;
	private int oldAttributeValue;

	private String xpText;
	/**
	 * Package-private so XpProgressRunnable can read them; animatedXp is the bar position measured
	 * from currentThreshold, not total XP.
	 */
	int xpValue;
	int oldXpValue;
	float animatedXp;
	
	/**
	 * Lower value shown under the bar; the bar's maximum is nextThreshold minus this.
	 */
	int currentThreshold;
	private int nextThreshold;

	/**
	 * True only when XP rose; equal XP is treated as a loss by the animation.
	 */
	boolean isGain;

	private Runnable dismissListener;

	private CharacterTemplate template;
	ProgressBar xpProgressBar;
	TextView xpProgressText;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, and used to post each
	 * animation step.
	 */
	final Handler handler = new Handler();
	final Runnable progressRunnable = new XpProgressRunnable(this);
	
	public XpDialogFragment() {
		// empty
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Not cancelable, so back presses and outside taps do not close it; only the OK button
		// does.
		setCancelable(false);
		if (savedInstanceState != null) {
			levelText = savedInstanceState.getString("LevelText");
			levelValue = savedInstanceState.getInt("LevelValue");
			oldLevelValue = savedInstanceState.getInt("OldLevelValue");
			
			attributeText = savedInstanceState.getString("AttributeText");
			attribute = Attribute.fromValue(savedInstanceState.getInt("Attribute"));
			attributeValue = savedInstanceState.getInt("AttributeValue");
			oldAttributeValue = savedInstanceState.getInt("OldAttributeValue");
			
			xpText = savedInstanceState.getString("XpText");
			xpValue = savedInstanceState.getInt("XpValue");
			oldXpValue = savedInstanceState.getInt("XpValueOld");
			currentThreshold = savedInstanceState.getInt("XpCurrentTreshold");
			nextThreshold = savedInstanceState.getInt("XpNextTreshold");
			// isGain is not saved; it is recomputed from the restored XP values, as setData does.
			isGain = xpValue > oldXpValue;
			
			template = CharacterTemplate.fromId(savedInstanceState.getInt("Template"));
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.xp_dialog,
				container, 
				false);
		TextView primaryLevelText = (TextView) result.findViewById(R.id.primaryLevelText);
		TextView noticeLevelText = (TextView) result.findViewById(R.id.noticeLevelText);
		TextView primaryAttributeText = (TextView) result.findViewById(R.id.primaryAttributeText);
		TextView secondaryAttributeText = (TextView) result.findViewById(R.id.secondaryAttributeText);
		TextView noticeAttributeText = (TextView) result.findViewById(R.id.noticeAttributeText);
		TextView primaryXpText = (TextView) result.findViewById(R.id.primaryXpText);
		TextView secondaryXpText = (TextView) result.findViewById(R.id.secondaryXpText);
		ViewGroup xpProgressContainer = (ViewGroup) result.findViewById(R.id.xpProgressContainer);
		xpProgressBar = (ProgressBar) result.findViewById(R.id.xpProgressBar);
		xpProgressText = (TextView) result.findViewById(R.id.xpProgressText);
		TextView xpLegendLowText = (TextView) result.findViewById(R.id.xpLegendLowText);
		TextView xpLegendHighText = (TextView) result.findViewById(R.id.xpLegendHighText);
		Button okButton = (Button) result.findViewById(R.id.buttonOk);
		UiUtils.applyHeaderFont(getActivity(), primaryLevelText);
		UiUtils.applyHeaderFont(getActivity(), primaryAttributeText);
		UiUtils.applyHeaderFont(getActivity(), primaryXpText);
		// With a level change, the level text is primary and the attribute and XP texts are
		// secondary. With only an attribute change, the attribute is primary. Otherwise the XP
		// text alone is primary.
		if (levelText != null) {
			primaryLevelText.setText(levelText);
			primaryLevelText.setVisibility(View.VISIBLE);
			// template must be non-null whenever levelText is set, because its name resource is
			// read here.
			noticeLevelText.setText(getString(
					R.string.xpDialog_levelUpDown, 
					getString(template.nameResId), 
					levelValue));
			noticeLevelText.setVisibility(View.VISIBLE);
			if (attributeText != null) {
				secondaryAttributeText.setText(attributeText);
				secondaryAttributeText.setVisibility(View.VISIBLE);
				// Likewise, attribute must be non-null whenever attributeText is set.
				noticeAttributeText.setText(getString(
						R.string.xpDialog_attributeUpDown, 
						getString(attribute.labelRes), 
						attributeValue));
				noticeAttributeText.setVisibility(View.VISIBLE);
			}
			secondaryXpText.setText(xpText);
			secondaryXpText.setVisibility(View.VISIBLE);
		} else if (attributeText != null) {
			primaryAttributeText.setText(attributeText);
			primaryAttributeText.setVisibility(View.VISIBLE);
			noticeAttributeText.setText(getString(
					R.string.xpDialog_attributeUpDown, 
					getString(attribute.labelRes), 
					attributeValue));
			noticeAttributeText.setVisibility(View.VISIBLE);
			secondaryXpText.setText(xpText);
			secondaryXpText.setVisibility(View.VISIBLE);
		} else {
			primaryXpText.setText(xpText);
			primaryXpText.setVisibility(View.VISIBLE);
		}
		
		// refresh progress thresholds and values
		currentThreshold = AppUtils.blockSumRemainder(xpValue);
		nextThreshold = AppUtils.blockSum(xpValue);
		// The bar starts at the old XP relative to the lower bound, clamped at 0. With a lower
		// bound of 100, old XP 130 starts at 30 and old XP 80 starts at 0.
		animatedXp = oldXpValue - currentThreshold > 0 ? oldXpValue - currentThreshold : 0;
		xpProgressBar.setMax(nextThreshold - currentThreshold);
		xpProgressBar.setProgress((int)animatedXp);
		// Shows the old XP first; the runnable counts it toward xpValue.
		xpProgressText.setText(Integer.toString(oldXpValue));
		xpLegendLowText.setText(Integer.toString(currentThreshold));
		xpLegendHighText.setText(Integer.toString(nextThreshold));
		xpProgressContainer.setVisibility(View.VISIBLE);
		
		// schedule progress bar animation
		handler.postDelayed(progressRunnable, 1000);
		
		// ok button
		okButton.setOnClickListener(this);
		// Any rise in level or attribute gives the very positive text; otherwise any fall gives
		// very negative. With both unchanged, the text is positive if XP rose and negative if not.
		// Level 4 to 3 with the attribute unchanged picks very negative; a level rise with an
		// attribute fall still picks very positive.
		okButton.setText(levelValue <= oldLevelValue && attributeValue <= oldAttributeValue ? 
				(
						levelValue >= oldLevelValue && attributeValue >= oldAttributeValue ?
								(isGain ? R.string.xpDialog_buttonPositive : R.string.xpDialog_buttonNegative)
								: R.string.xpDialog_buttonVeryNegative
						)
				: R.string.xpDialog_buttonVeryPositive);
			
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// attribute and template are dereferenced below, so both must be non-null when state is
		// saved or this throws NullPointerException.
		super.onSaveInstanceState(outState);
		outState.putString("LevelText", levelText);
		outState.putInt("LevelValue", levelValue);
		outState.putInt("OldLevelValue", oldLevelValue);
		outState.putString("AttributeText", attributeText);
		outState.putInt("Attribute", attribute.value);
		outState.putInt("AttributeValue", attributeValue);
		outState.putInt("OldAttributeValue", oldAttributeValue);
		outState.putString("XpText", xpText);
		outState.putInt("XpValue", xpValue);
		outState.putInt("XpValueOld", oldXpValue);
		outState.putInt("XpCurrentTreshold", currentThreshold);
		outState.putInt("XpNextTreshold", nextThreshold);
		outState.putInt("Template", template.id);
	}

	/**
	 * Sets data to be displayed in this dialog.
	 * @param levelText text to display for level, if level-up occurred
	 * @param levelValue value of level after level-up, if level-up occurred
	 * @param oldLevelValue value of level before level-up, if level-up occurred
	 * @param attributeText text describing what attribute was affected, if attribute-up occurred
     * @param attributeValue value of attribute after attribute-up, if attribute-up occurred
     * @param oldAttributeValue value of attribute before attribute-up, if attribute-up occurred
	 * @param xpText main text describing XP change
	 * @param xpValue XP value after the gain/loss
	 * @param oldXpValue XP value before the gain/loss
	 */
	public void setData(String levelText, int levelValue, int oldLevelValue, 
			String attributeText, Attribute attribute, int attributeValue, int oldAttributeValue, 
			String xpText, int xpValue, int oldXpValue, CharacterTemplate template) {
		// onCreateView reads these fields, so they take effect only if set before the view is
		// built; isGain is derived from the two XP values.
		this.levelText = levelText;
		this.levelValue = levelValue;
		this.oldLevelValue = oldLevelValue;
		this.attributeText = attributeText;
		this.attribute = attribute;
		this.attributeValue = attributeValue;
		this.oldAttributeValue = oldAttributeValue;
		this.xpText = xpText;
		this.xpValue = xpValue;
		this.oldXpValue = oldXpValue;
		this.template = template;
		isGain = xpValue > oldXpValue;
	}
	
	/**
	 * Sets the callback to trigger when user clicks "OK", to close the dialog. If no callback 
	 * is registered, defaults to {@link #dismiss()}.
	 * @param dismissListener the callback to run
	 */
	public void setOnDismissListener(Runnable dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	@Override
	public void onClick(View v) {
		// A registered listener takes over closing entirely. dismiss runs only when no
		// listener is set, and only while a dialog exists.
		if (dismissListener != null) {
			dismissListener.run();
		} else if (getDialog() != null) {
			dismiss();
		}
	}
}
