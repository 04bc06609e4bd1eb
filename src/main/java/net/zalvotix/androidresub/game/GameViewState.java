/*
 * Defines the game screen's view-state variants as implementations of one marker interface. The
 * variants are a construct being shown, a constructor screen with no data, and a table of a given
 * int type.
 */
package net.zalvotix.androidresub.game;

import net.zalvotix.androidresub.game.domain.Construct;

public interface GameViewState {

    class ConstructState implements GameViewState {

        private Construct construct;

        public ConstructState(Construct construct) {
            this.construct = construct;
        }

        public Construct getConstruct() {
            return construct;
        }
    }

    class ConstructorState implements GameViewState {

    }
    class TableState implements GameViewState {

        /**
         * Holds the table type as a plain int that is set once in the constructor.
         */
        private int tableType;

        public TableState(int tableType) {
            this.tableType = tableType;
        }

        public int getTableType() {
            return tableType;
        }
    }
}
