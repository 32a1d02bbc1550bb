/*
 * Changes how an Immersive Engineering turret stores its rotation and how it swings when idle, by
 * wrapping field writes and Math.abs calls inside the turret's tickCommon. The two rotationYaw
 * write wrappers bring yaw into -180..180 and then re-normalize pitch; the first also stores yaw
 * as an offset from the local defaultYaw. The two Math.abs wrappers return Float.MAX_VALUE in
 * place of the first two abs results. They then step rotationYaw and rotationPitch a quarter of
 * the way toward targets from getTargetIdleYaw and getTargetIdlePitch. Those targets depend on
 * redstone state, the inverted-control flag and stored energy, and an active turret draws its yaw
 * from a fixed table that changes on a per-position interval.
 */
package io.github.syreria.immersive_engineering_turret_improvement.mixins;

import blusunrize.immersiveengineering.api.energy.MutableEnergyStorage;
import blusunrize.immersiveengineering.common.blocks.metal.TurretBlockEntity;
import blusunrize.immersiveengineering.common.config.IEServerConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import io.github.syreria.immersive_engineering_turret_improvement.mixins.accessors.IBlockEntityAccessor;
import io.github.syreria.immersive_engineering_turret_improvement.mixins.accessors.IIEBaseBlockEntityAccessor;

import net.minecraft.core.BlockPos;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Abstract and implementing both accessors so that, once merged into the turret, this can call
 * level, getBlockPos and isRSPowered directly.
 */
@Mixin(TurretBlockEntity.class)
public abstract class TurretBlockEntityMixin
        implements IIEBaseBlockEntityAccessor, IBlockEntityAccessor {

    /**
     * Target pitch whenever the turret is switched off or short of energy.
     */
    @Unique
    private static final float iETurretImprovement$INACTIVE_PITCH_DEG = 20f;
    /**
     * Shared zero: the yaw target when off or unpowered, and the pitch target when active.
     */
    @Unique
    private static final float iETurretImprovement$IDLE_YAW_OR_PITCH_DEG = 0f;
    // below this difference in deg, snap to IDLE state. Otherwise, lerp will never finish.
    @Unique
    private static final float iETurretImprovement$LERP_SNAP_THRESHOLD_DEG = 2;
    /**
     * Fraction of the remaining gap covered per tick; going from 0 toward 20, the yaw passes 5,
     * 8.75, 11.56 and so on until it is within the snap threshold.
     */
    @Unique
    private static final float iETurretImprovement$LERP_DECAY_SPEED_DECIMAL = 0.25f;

    // one entry per tick from 3 to 7 seconds
    @Unique
    private static final int[] iETurretImprovement$IDLE_YAW_UPDATE_INTERVAL_TICKS;

    // alternating positive and negative yaws, 10 to 30 deg in 0.5 deg steps
    @Unique
    private static final float[] iETurretImprovement$IDLE_YAWS;

    static {
        int ticksPerSecond = 20;
        int minSecond = 3;
        int maxSecond = 7;
        // Inclusive count: 7 - 3 + 1 = 5 seconds, so 100 ticks and 100 entries.
        int secondIntervals = maxSecond - minSecond + 1;
        int totalTick = secondIntervals * ticksPerSecond;
        iETurretImprovement$IDLE_YAW_UPDATE_INTERVAL_TICKS = new int[totalTick];
        // Entries run from 60 to 159 ticks.
        int startingTick = minSecond * ticksPerSecond;
        for (int i = 0; i < totalTick; i++) {
            iETurretImprovement$IDLE_YAW_UPDATE_INTERVAL_TICKS[i] = startingTick + i;
        }
        float angleIntervalDeg = 0.5f;
        float minAngleDeg = 10f;
        float maxAngleDeg = 30f;
        // (30 - 10) / 0.5 + 1 = 41 angles per side, giving 82 entries.
        int totalYawOn1Side = (int) ((maxAngleDeg - minAngleDeg) / angleIntervalDeg) + 1;
        iETurretImprovement$IDLE_YAWS = new float[totalYawOn1Side * 2];
        for (int i = 0; i < totalYawOn1Side; i++) {
            float yaw = minAngleDeg + angleIntervalDeg * i;
            // Even slots hold the positive angle and odd slots its negative, e.g. 10, -10, 10.5,
            // -10.5.
            iETurretImprovement$IDLE_YAWS[2 * i + 0] = yaw;
            iETurretImprovement$IDLE_YAWS[2 * i + 1] = -yaw;
        }
    }

    /**
     * These shadows bind to the turret's own fields, so reads and writes here change the live
     * turret state.
     */
    @Shadow(remap = false)
    public boolean redstoneControlInverted;
    @Shadow(remap = false)
    public MutableEnergyStorage energyStorage;
    @Shadow(remap = false)
    public float rotationPitch;
    @Shadow(remap = false)
    public float rotationYaw;

    /**
     * Wraps the first write to rotationYaw in tickCommon; MixinExtras hands in that method's
     * locals yaw and defaultYaw by name.
     */
    @WrapOperation(method = "tickCommon", at = @At(
            value = "FIELD",
            target = "Lblusunrize/immersiveengineering/common/blocks/metal/TurretBlockEntity;rotationYaw:F",
            opcode = Opcodes.PUTFIELD,
            ordinal = 0,
            remap = false), remap = false)
    private <T extends TurretBlockEntity<T>> void iETurretImprovement$normalizeYawPitch1(
            TurretBlockEntity<T> instance,
            float value,
            Operation<Void> original,
            @Local(name = "yaw") double yaw,
            @Local(name = "defaultYaw") float defaultYaw) {
        yaw = iETurretImprovement$normalizeToHalfPiesRange((float) yaw);
        // Offsets within 0.0001 of zero are stored as exactly 0.
        if (Math.abs(iETurretImprovement$normalizeToHalfPiesRange((float) (yaw - defaultYaw))) < 0.0001) {
            value = 0f;
        }
        else {
            // Writes the offset from the default, e.g. yaw 100 with default -90 writes -170.
            value = iETurretImprovement$normalizeToHalfPiesRange((float) (yaw - defaultYaw));
        }
        original.call(instance, value);
        // Pitch is normalized after each yaw write so both angles stay within -180..180.
        this.rotationPitch = iETurretImprovement$normalizeToHalfPiesRange(this.rotationPitch);
    }

    /**
     * Wraps the second rotationYaw write, which needs no locals and only brings the value into
     * range.
     */
    @WrapOperation(method = "tickCommon", at = @At(
            value = "FIELD",
            target = "Lblusunrize/immersiveengineering/common/blocks/metal/TurretBlockEntity;rotationYaw:F",
            opcode = Opcodes.PUTFIELD,
            ordinal = 1,
            remap = false), remap = false)
    private <T extends TurretBlockEntity<T>> void iETurretImprovement$normalizeYawPitch2(
            TurretBlockEntity<T> instance,
            float value,
            Operation<Void> original) {
        value = iETurretImprovement$normalizeToHalfPiesRange(value);
        original.call(instance, value);
        this.rotationPitch = iETurretImprovement$normalizeToHalfPiesRange(this.rotationPitch);
    }

    @WrapOperation(method = "tickCommon", at = @At(value = "INVOKE", target = "Ljava/lang/Math;abs(F)F", ordinal = 0), remap = false)
    // move a fixed fraction of the remaining distance towards the idle yaw each tick
    private float iETurretImprovement$lerpToIdleYaw(float absValue, Operation<Float> original) {
        // Reads and overwrites the shadowed field directly, ignoring absValue and never calling
        // original.
        float currentYaw = this.rotationYaw;
        float idleYaw = iETurretImprovement$getTargetIdleYaw();
        float yawDiff = idleYaw - currentYaw;
        if (Math.abs(yawDiff) < iETurretImprovement$LERP_SNAP_THRESHOLD_DEG)
            currentYaw = idleYaw;
        else
            currentYaw += yawDiff * iETurretImprovement$LERP_DECAY_SPEED_DECIMAL;

        this.rotationYaw = currentYaw;
        // return a rather big value to make sure the original is always < it
        return Float.MAX_VALUE;
    }

    @WrapOperation(method = "tickCommon", at = @At(value = "INVOKE", target = "Ljava/lang/Math;abs(F)F", ordinal = 1), remap = false)
    // move a fixed fraction of the remaining distance towards the idle pitch each tick
    private float iETurretImprovement$lerpToIdlePitch(float absValue, Operation<Float> original) {
        float currentPitch = this.rotationPitch;
        float idlePitch = iETurretImprovement$getTargetIdlePitch();
        float pitchDiff = idlePitch - currentPitch;
        if (Math.abs(pitchDiff) < iETurretImprovement$LERP_SNAP_THRESHOLD_DEG)
            currentPitch = idlePitch;
        else
            currentPitch += pitchDiff * iETurretImprovement$LERP_DECAY_SPEED_DECIMAL;

        this.rotationPitch = currentPitch;
        // return a rather big value to make sure the original is always < it
        return Float.MAX_VALUE;
    }

    /**
     * Adds or subtracts whole turns until the angle lies in -180..180 inclusive, e.g. 190 gives
     * -170 and -540 gives -180.
     */
    @Unique
    private static float iETurretImprovement$normalizeToHalfPiesRange(float val) {
        while (val < -180f) {
            val += 360f;
        }
        while (val > 180f) {
            val -= 360f;
        }
        return val;
    }

    @Unique
    protected float iETurretImprovement$getTargetIdleYaw() {
        // XOR flips the redstone reading when control is inverted: powered and not inverted, or
        // unpowered and inverted, means on.
        boolean isOn = this.iETurretImprovement$isRSPowered() ^ this.redstoneControlInverted;
        if (!isOn)
            return iETurretImprovement$IDLE_YAW_OR_PITCH_DEG;
        // the turret counts as active only if it has enough energy for the configured consumption
        int energyPassiveConsumptionCost = IEServerConfig.MACHINES.turret_consumption.get();
        // A missing energy storage is treated like an empty one.
        if (this.energyStorage == null || this.energyStorage.getEnergyStored() < energyPassiveConsumptionCost) {
            return iETurretImprovement$IDLE_YAW_OR_PITCH_DEG;
        }

        // wrap the game time into int range
        int worldTick = (int) (this.iETurretImprovement$level().m_46467_() % Integer.MAX_VALUE);
        BlockPos bp = iETurretImprovement$getBlockPos();
        // Hashes x, y and z times 3 into one value that stays fixed for the block position, and
        // floorMod below keeps its table index in 0..99 whatever its sign.
        int gridIndex = Math.abs(iETurretImprovement$hashNonNegative(bp.m_123341_()) + iETurretImprovement$hashNonNegative(bp.m_123342_())
                - iETurretImprovement$hashNonNegative(bp.m_123343_() * 3));

        // each position has their own update interval, so use their position to get their index
        int idleYawUpdateInterval = iETurretImprovement$IDLE_YAW_UPDATE_INTERVAL_TICKS[Math.floorMod(gridIndex, iETurretImprovement$IDLE_YAW_UPDATE_INTERVAL_TICKS.length)];

        // All ticks in one window share a bucket, e.g. with interval 60, ticks 0-59 map to 0 and
        // 60-119 to 1, so the target changes only at window boundaries.
        int bucket = worldTick / idleYawUpdateInterval;
        // Hashing the bucket scatters consecutive windows across the table, and the non-negative
        // hash keeps the index in 0..81.
        return iETurretImprovement$IDLE_YAWS[iETurretImprovement$hashNonNegative(bucket) % iETurretImprovement$IDLE_YAWS.length];
    }

    @Unique
    protected float iETurretImprovement$getTargetIdlePitch() {
        // Pitch uses the same on and energy checks as yaw, but an off turret points to 20 degrees
        // while an active one levels at 0.
        boolean isOn = this.iETurretImprovement$isRSPowered() ^ this.redstoneControlInverted;
        if (!isOn)
            return iETurretImprovement$INACTIVE_PITCH_DEG;
        // the turret counts as active only if it has enough energy for the configured consumption
        int energyPassiveConsumptionCost = IEServerConfig.MACHINES.turret_consumption.get();
        if (this.energyStorage == null || this.energyStorage.getEnergyStored() < energyPassiveConsumptionCost) {
            return iETurretImprovement$INACTIVE_PITCH_DEG;
        }

        return iETurretImprovement$IDLE_YAW_OR_PITCH_DEG;
    }

    // integer hash, masked to a non-negative result
    @Unique
    private static int iETurretImprovement$hashNonNegative(int x) {
        x = ~(x ^ (x >>> 16)) * 0x45D9F3B;
        x = (x ^ (x >>> 16)) * 0x45D9F3B;
        x = x ^ (x >>> 16);
        // Clearing the sign bit lets callers use % directly as an array index.
        x = x & 0x7FFFFFFF;
        return x;
    }

}
