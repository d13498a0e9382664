/**
 * A rectangle: position and size.
 */
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies r's four fields into a new Rect, so later changes to either leave the other as is.
	 */
	public Rect(Rect r) {
		this(r.x, r.y, r.width, r.height);
	}
}
