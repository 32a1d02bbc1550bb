// Stand-in for the game's BlockEntity: its level and position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockEntity {
    protected Level level;
    private final BlockPos worldPosition;

    public BlockEntity(Level level, BlockPos pos) {
        this.level = level;
        this.worldPosition = pos;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }
}
