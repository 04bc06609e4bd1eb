/*
 * Row variants for the sweep center list, each returning its own type constant (0 to 3) from
 * getId. NestedRow wraps several items, and Row, Placeholder and HiddenRow wrap one. Only Row can
 * report decor, and only when built with the two-argument constructor.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import java.util.List;

public interface SweepRow {
	int getId();

	boolean hasDecor();

	/**
	 * Holds the visible top-group items shown together; the list is stored as given, not copied.
	 */
	class NestedRow implements SweepRow {

		static final int TYPE_NESTED = 0;

		private final List<SweepCenterItem> items;

		NestedRow(final List<SweepCenterItem> items) {
			this.items = items;
		}

		List<SweepCenterItem> getValue() {
			return items;
		}

		@Override
		public int getId() {
			return TYPE_NESTED;
		}

		@Override
		public boolean hasDecor() {
			return false;
		}
	}

	/**
	 * The one-argument constructor fixes decor to false; the view model passes true for classic
	 * items.
	 */
	class Row implements SweepRow {

		static final int TYPE_ROW = 1;

		private final SweepCenterItem value;
		private final boolean decor;

		Row(final SweepCenterItem value) {
			this.value = value;
			this.decor = false;
		}

		Row(final SweepCenterItem value, final boolean decor) {
			this.value = value;
			this.decor = decor;
		}

		public SweepCenterItem getValue() {
			return value;
		}

		@Override
		public boolean hasDecor() {
			return decor;
		}

		@Override
		public int getId() {
			return TYPE_ROW;
		}
	}

	class Placeholder implements SweepRow {

		static final int TYPE_PLACEHOLDER = 2;

		private final SweepCenterItem value;

		Placeholder(final SweepCenterItem value) {
			this.value = value;
		}

		public SweepCenterItem getValue() {
			return value;
		}

		@Override
		public int getId() {
			return TYPE_PLACEHOLDER;
		}

		@Override
		public boolean hasDecor() {
			return false;
		}
	}

	/**
	 * Wraps an item whose hidden flag is set, in either the top or the bottom list.
	 */
	class HiddenRow implements SweepRow {

		static final int TYPE_HIDDEN_ROW = 3;

		private final SweepCenterItem value;

		HiddenRow(final SweepCenterItem value) {
			this.value = value;
		}

		public SweepCenterItem getValue() {
			return value;
		}

		@Override
		public int getId() {
			return TYPE_HIDDEN_ROW;
		}

		@Override
		public boolean hasDecor() {
			return false;
		}
	}

}
