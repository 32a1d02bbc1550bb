// Stand-in for the turret mod's base block entity: the redstone signal that the host gives it.
package blusunrize.immersiveengineering.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class IEBaseBlockEntity extends BlockEntity {
    public boolean redstoneSignal;

    public IEBaseBlockEntity(Level level, BlockPos pos) {
        super(level, pos);
    }

    public boolean isRSPowered() {
        return redstoneSignal;
    }
}
