/*
 * Holds one immutable snapshot of the sweeps screen: the scene it is in, the sweeps data shown if
 * any, and the animation that leads into it. SweepsViewModel's reducer reads the scene and the
 * previous sweeps to choose the next snapshot. Equality and hashing cover all three fields.
 */
package net.zalvotix.androidresub.sweeps;

import com.annimon.stream.Optional;

import net.zalvotix.androidresub.model.common.Sweeps;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SweepsViewState {
    private final SweepsTransition transition;
    private final Optional<Sweeps> sweeps;
    private final AnimationType animationType;

    /**
     * Starting state with HIDE and no data. The reducer treats HIDE as a fresh start, so the first
     * non-empty result opens TIMER or SELECTING.
     */
    static SweepsViewState idle() {
        return new SweepsViewState(SweepsTransition.HIDE, Optional.empty(), AnimationType.IDLE);
    }

    SweepsViewState(final SweepsTransition scene, final Optional<Sweeps> sweeps, AnimationType animationType) {
        this.transition = scene;
        this.sweeps = sweeps;
        this.animationType = animationType;
    }

    public Optional<Sweeps> getSweeps() { return sweeps; }

    /**
     * Package-private because only the reducer branches on the scene. The screen reads the sweeps
     * and the animation type.
     */
    SweepsTransition getTransition() {
        return transition;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        SweepsViewState that = (SweepsViewState) o;

        return new EqualsBuilder()
                .append(transition, that.transition)
                .append(sweeps, that.sweeps)
                .append(animationType, that.animationType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // 17 is the seed and 37 the multiplier; the appended fields must match those compared in
        // equals.
        return new HashCodeBuilder(17, 37)
                .append(transition)
                .append(sweeps)
                .append(animationType)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "SweepsViewState{" +
                "transition=" + transition +
                ", sweeps=" + sweeps +
                ", animationType=" + animationType +
                '}';
    }
}
