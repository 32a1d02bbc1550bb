// Stand-in for the turret mod's energy storage: the energy it holds.
package blusunrize.immersiveengineering.api.energy;

public record MutableEnergyStorage(int energy) {
    public int getEnergyStored() {
        return energy;
    }
}
