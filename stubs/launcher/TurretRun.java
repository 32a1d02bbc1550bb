// Stand-in for the game's side of the host: one level and one turret, set up from the input and
// ticked. Loaded through the launcher's class loader, so it sees the classes as Mixin changed them.
package launcher;

import java.util.ArrayList;
import java.util.List;

import blusunrize.immersiveengineering.api.energy.MutableEnergyStorage;
import blusunrize.immersiveengineering.common.blocks.metal.TurretBlockEntity;
import blusunrize.immersiveengineering.common.config.IEServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class TurretRun {
    // x y z, signal on|off, inverted on|off, energy|none, turret_consumption, yaw, pitch,
    // game time, ticks, then optionally the target direction dx dy dz and the facing yaw
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<double[]> run(String[] args) {
        Level level = new Level();
        level.gameTime = Long.parseLong(args[9]);
        TurretBlockEntity turret = new TurretBlockEntity(level,
                new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])));
        turret.redstoneSignal = args[3].equals("on");
        turret.redstoneControlInverted = args[4].equals("on");
        turret.energyStorage = args[5].equals("none") ? null : new MutableEnergyStorage(Integer.parseInt(args[5]));
        IEServerConfig.MACHINES.turret_consumption.set(Integer.parseInt(args[6]));
        turret.rotationYaw = Float.parseFloat(args[7]);
        turret.rotationPitch = Float.parseFloat(args[8]);
        if (args.length > 11) {
            turret.target = new double[] {Double.parseDouble(args[11]), Double.parseDouble(args[12]), Double.parseDouble(args[13])};
            turret.facingYaw = Float.parseFloat(args[14]);
        }
        List<double[]> ticks = new ArrayList<>();
        for (int i = Integer.parseInt(args[10]); i > 0; i--, level.gameTime++) {
            turret.tickCommon();
            ticks.add(new double[] {level.gameTime, turret.rotationYaw, turret.rotationPitch});
        }
        return ticks;
    }
}
