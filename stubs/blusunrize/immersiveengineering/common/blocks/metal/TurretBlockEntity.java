// Stand-in for the turret mod's turret: aims at a target direction, and idle settles angles near rest.
package blusunrize.immersiveengineering.common.blocks.metal;

import blusunrize.immersiveengineering.api.energy.MutableEnergyStorage;
import blusunrize.immersiveengineering.common.blocks.IEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class TurretBlockEntity<T extends TurretBlockEntity<T>> extends IEBaseBlockEntity {
    public boolean redstoneControlInverted;
    public MutableEnergyStorage energyStorage;
    public float rotationPitch;
    public float rotationYaw;
    // direction to the target (dx, dy, dz), or null with no target
    public double[] target;
    public float facingYaw;

    public TurretBlockEntity(Level level, BlockPos pos) {
        super(level, pos);
    }

    public void tickCommon() {
        if (target != null) {
            double yaw = Math.toDegrees(Math.atan2(-target[0], target[2]));
            float defaultYaw = facingYaw;
            rotationPitch = (float) Math.toDegrees(Math.atan2(target[1], Math.hypot(target[0], target[2])));
            rotationYaw = (float) (yaw - defaultYaw);
        }
        else {
            // keep yaw within one turn
            rotationYaw %= 360;
            if (Math.abs(rotationYaw) < 1)
                rotationYaw = 0;
            if (Math.abs(rotationPitch) < 1)
                rotationPitch = 0;
        }
    }
}
