/**
 * Holds a ScrollText together with an integer index; both fields are mutable.
 */
final class CacheSlot {
	ScrollText target;
	int        index;

	CacheSlot(ScrollText target, int index) {
		this.target = target;
		this.index  = index;
	}
}
