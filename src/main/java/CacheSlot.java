final class CacheSlot {
	ScrollText target;
	int        index;

	CacheSlot(ListMenu parent, ScrollText target, int index) {
		this.target = target;
		this.index  = index;
	}
}
