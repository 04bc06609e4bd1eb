/*
 * Callbacks for claiming a prize, updating a value and card clicks.
 */
package net.zalvotix.androidresub.scratch_cards;

public interface IScratchCardListener {
    void openClaimPrize();

    void updateScratchCardValue(int dialogIndex);

    void clickOnScratchCard();
}
