/*
 * Holds the colors, background painter and transparency settings for an ad style, with a shared
 * default style built once in the static block. The static block gives the default an opaque black
 * solid background and links it to a partner style with its own solid background and matching
 * shadow color. Settings are package fields read directly; only the transparency and background
 * setters check their input.
 */
package unnamed;

public final class AdStyle {
	int backgroundColor;
	Painter adBackground;
	int foregroundColor;
	int highlightColor;
	int shadowColor;
	int adBgTransparency;
	int opacity;
	private AdStyle partnerStyle;
	boolean adBackgroundUnset;
	/**
	 * Only this instance gets a partner style; styles made with the public constructor keep
	 * partnerStyle null, so getPartnerStyle returns null for them.
	 */
	static final AdStyle defaultStyle;

	static {
		defaultStyle = new AdStyle();
		defaultStyle.setAdBackground(new SolidPaint(0xFF000000));

		AdStyle partnerStyle = new AdStyle();
		partnerStyle.setAdBackground(new SolidPaint(0xFF00B4FF));
		partnerStyle.shadowColor = 0xFF00B4FF;

		defaultStyle.partnerStyle = partnerStyle;
	}

	public AdStyle() {
		this.backgroundColor = 0xFFC0C0C0;
		// Stays true, with adBackground null, until setAdBackground stores a painter.
		this.adBackgroundUnset = true;

		this.foregroundColor = 0xFFFFFFFF;
		this.highlightColor = 0xFFFFFFFF;
		this.shadowColor = 0xFF000000;
		// Goes through the setter, so the default of 100 passes the same 50 to 100 check as later
		// calls.
		this.setAdBgTransparency(100);
		this.opacity = 100;
	}

	private void setAdBackground(final Painter adBackground) {
		if (adBackground == null) {
			throw new IllegalArgumentException("adBackground is null");
		}
		this.adBackground = adBackground;
		this.adBackgroundUnset = false;
	}

	public final void setAdBgTransparency(final int transparency) {
		if (transparency < 50 || transparency > 100) {
			throw new IllegalArgumentException(
					"adBgTransprance is not between 50 and 100");
		}
		this.adBgTransparency = transparency;
	}

	public final AdStyle getPartnerStyle() {
		return this.partnerStyle;
	}
}
