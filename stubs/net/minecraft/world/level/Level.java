// Stand-in for the game's Level: only its game time, which the host advances.
package net.minecraft.world.level;

public class Level {
    public long gameTime;

    public long m_46467_() {
        return gameTime;
    }
}
