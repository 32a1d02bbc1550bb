// Stand-in for the turret mod's server config: the turret's energy use, which the host sets.
package blusunrize.immersiveengineering.common.config;

import java.util.concurrent.atomic.AtomicInteger;

public class IEServerConfig {
    public static final Machines MACHINES = new Machines();

    public static class Machines {
        public final AtomicInteger turret_consumption = new AtomicInteger();
    }
}
