/*
 * Builds square game tables by size, pairing each side length with the matching cell set from
 * CellsFactory.
 */
package net.zalvotix.androidresub.game;

import net.zalvotix.androidresub.game.domain.Table;

class TableFactory {

    private TableFactory() {}

    /**
     * Supports only 3, 4 and 5; any other span count throws a RuntimeException that names the
     * value.
     */
    static Table create(final int spanCount) {
        switch (spanCount) {
            case 3:
                return TableFactory.create3x3();
            case 4:
                return TableFactory.create4x4();
            case 5:
                return TableFactory.create5x5();
        }

        throw new RuntimeException("Unsupported Table type " + spanCount);
    }

    static Table create3x3() {
        return new Table(3, CellsFactory.create3x3());
    }

    static Table create4x4() {
        return new Table(4, CellsFactory.create4x4());
    }

    static Table create5x5() {
        return new Table(5, CellsFactory.create5x5());
    }
}
