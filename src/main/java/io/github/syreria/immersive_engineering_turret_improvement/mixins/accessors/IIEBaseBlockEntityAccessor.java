/*
 * Exposes the base block entity's isRSPowered method under a prefixed name, letting the turret
 * mixin read its redstone state.
 */
package io.github.syreria.immersive_engineering_turret_improvement.mixins.accessors;

import blusunrize.immersiveengineering.common.blocks.IEBaseBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(IEBaseBlockEntity.class)
public interface IIEBaseBlockEntityAccessor {
    @Invoker(value = "isRSPowered", remap = false)
    boolean iETurretImprovement$isRSPowered();

}
