package io.github.syreria.immersive_engineering_turret_improvement;

import net.minecraftforge.fml.common.Mod;

// The mixins do the work: the host applies the config that the jar's manifest names.
@Mod(ImmersiveEngineeringTurretImprovement.MOD_ID)
public class ImmersiveEngineeringTurretImprovement {
    public static final String MOD_ID = "immersive_engineering_turret_improvement";
}
