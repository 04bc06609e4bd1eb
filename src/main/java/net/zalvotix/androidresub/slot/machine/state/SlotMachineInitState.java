/*
 * An empty GeneralState whose class is the only information it carries.
 */
package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

public class SlotMachineInitState implements GeneralState {}
