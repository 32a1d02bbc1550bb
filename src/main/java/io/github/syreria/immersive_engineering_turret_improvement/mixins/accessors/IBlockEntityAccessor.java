/*
 * Exposes a block entity's level field and its getBlockPos method under prefixed names, so the
 * turret mixin can read world time and position through this interface.
 */
package io.github.syreria.immersive_engineering_turret_improvement.mixins.accessors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlockEntity.class)
public interface IBlockEntityAccessor {

    @Accessor("level")
    Level iETurretImprovement$level();

    @Invoker("getBlockPos")
    BlockPos iETurretImprovement$getBlockPos();

}
