package unnamed;

// label column of a favorites row
public final class LabelCell {

	public String text;

	/**
	 * The pixel width of the label column. Continuation rows reuse the first row's width.
	 */
	public short width;

}
