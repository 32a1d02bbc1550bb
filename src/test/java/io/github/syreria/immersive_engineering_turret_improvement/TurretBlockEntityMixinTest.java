package io.github.syreria.immersive_engineering_turret_improvement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Loads the mod as the launcher does, then ticks turrets from TurretRun's input.
class TurretBlockEntityMixinTest {

    @BeforeAll
    static void load() throws Exception {
        Launcher.start(Path.of("target/classes"));
    }

    private static double[] tick(String input) throws Exception {
        return Launcher.run(input.split(" ")).get(0);
    }

    @Test
    void loadedModSwaysAnIdleActiveTurret() throws Exception {
        // the turret alone keeps yaw 0 when idle
        assertTrue(tick("0 64 0 on off 64 64 0 0 0 1")[1] != 0);
    }

    @Test
    void aimingWritesTheOffsetFromFacingWrapped() throws Exception {
        // direction 90 with facing -10, then with facing -300 (390 wraps), then -180 facing 180
        assertEquals(100, tick("0 64 0 on off 64 64 0 0 0 1 -1 0 0 -10")[1]);
        assertEquals(30, tick("0 64 0 on off 64 64 0 0 0 1 -1 0 0 -300")[1]);
        assertEquals(0, tick("0 64 0 on off 64 64 0 0 0 1 0 0 -1 180")[1]);
    }

    @Test
    void idleTickWrapsYawAndPitchBeforeEasing() throws Exception {
        // switched off: a quarter of the way to yaw 0, pitch 20 from 40 -160, 180 180 and 170 170
        assertArrayEquals(new double[] {0, 30, -115}, tick("0 64 0 off off 64 64 400 200 0 1"));
        assertArrayEquals(new double[] {0, 135, 140}, tick("0 64 0 off off 64 64 540 540 0 1"));
        assertArrayEquals(new double[] {0, 127.5, 132.5}, tick("0 64 0 off off 64 64 -190 -190 0 1"));
    }

    @Test
    void activeTurretEasesTowardOneSwayYawAndLevelsPitch() throws Exception {
        for (String on : List.of("on off", "off on")) {
            List<double[]> ticks = Launcher.run(("3 64 -7 " + on + " 64 64 0 40 0 60").split(" "));
            float target = (float) ticks.get(59)[1];
            assertTrue(Math.abs(target) >= 10 && Math.abs(target) <= 30 && target * 2 == Math.round(target * 2));
            float yaw = 0;
            for (double[] tick : ticks) {
                yaw = Math.abs(target - yaw) < 2 ? target : yaw + (target - yaw) * 0.25f;
                assertEquals(yaw, (float) tick[1]);
            }
            assertEquals(30, ticks.get(0)[2]);
            assertEquals(0, ticks.get(59)[2]);
        }
        // this position's hashes sum to Integer.MIN_VALUE
        assertTrue(tick("2651 64 -175118 on off 64 64 0 0 0 1")[1] != 0);
    }

    @Test
    void switchedOffOrUnpoweredTurretRests() throws Exception {
        for (String off : List.of("off off 64", "on on 64", "on off 63", "on off none")) {
            List<double[]> ticks = Launcher.run(("0 64 0 " + off + " 64 20 0 0 20").split(" "));
            assertArrayEquals(new double[] {0, 15, 5}, ticks.get(0));
            assertArrayEquals(new double[] {19, 0, 20}, ticks.get(19));
        }
    }
}
