/*
 * Checks how computer and monitor block entities keep their data. It covers a round trip through
 * saveWithoutMetadata and loadWithComponents, and loading an empty tag over values already set. It
 * also checks that server-side changes show up in the client copy of a placed monitor. The first
 * two tests build detached block entities straight from their types, so no level or network is
 * involved. The last one places a monitor and relies on the running game to sync it.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PersistenceTest extends TestGame {
    /**
     * Creates a monitor block entity from its type with the monitor block's default state, not
     * placed in any level.
     */
    private static MonitorBlockEntity monitor(BlockPos pos) {
        return (MonitorBlockEntity) Craftcompute.MONITOR_BE.get().create(pos, Craftcompute.MONITOR_BLOCK.get().defaultBlockState());
    }

    private static ComputerBlockEntity computer(BlockPos pos) {
        return (ComputerBlockEntity) Craftcompute.COMPUTER_BE.get().create(pos, Craftcompute.COMPUTER_BLOCK.get().defaultBlockState());
    }

    @Test
    void driveIdAndMonitorSettingsSurviveSaveAndLoad() {
        BlockPos pos = new BlockPos(361, 70, 361);
        BlockPos linked = new BlockPos(-362, 5, 363);
        UUID id = UUID.randomUUID();
        ComputerBlockEntity computer = computer(pos);
        computer.setThumbDriveId(id);
        // One cycle moves the x offset to 0.1, and the save must keep that value.
        computer.cycleOffset();
        ComputerBlockEntity loadedComputer = computer(pos);
        // Loads into a fresh instance so nothing can carry over from the original object.
        loadedComputer.loadWithComponents(computer.saveWithoutMetadata(RegistryAccess.EMPTY), RegistryAccess.EMPTY);
        assertEquals(id, loadedComputer.getThumbDriveId());
        assertEquals(0.1f, loadedComputer.getXOffset());

        MonitorBlockEntity monitor = monitor(pos);
        monitor.setComputerPos(linked);
        monitor.setOffset(new Vector3f(0.5f, -0.25f, 1f));
        monitor.setModelOffset(new Vector3f(-1f, 0.125f, 2f));
        monitor.setRotationOffset(33.75f);
        monitor.setSelectedMode(4);
        // Width 2.5 and height 0.7 are set together and read back separately.
        monitor.setScreenSize(2.5f, 0.7f);
        MonitorBlockEntity loaded = monitor(pos);
        loaded.loadWithComponents(monitor.saveWithoutMetadata(RegistryAccess.EMPTY), RegistryAccess.EMPTY);
        assertEquals(linked, loaded.getComputerPos());
        assertEquals(new Vector3f(0.5f, -0.25f, 1f), loaded.getOffset());
        assertEquals(new Vector3f(-1f, 0.125f, 2f), loaded.getModelOffset());
        assertEquals(33.75f, loaded.getRotationOffset());
        assertEquals(4, loaded.getSelectedMode());
        assertEquals(2.5f, loaded.getScreenWidth());
        assertEquals(0.7f, loaded.getScreenHeight());
    }

    @Test
    void missingKeysGiveDefaultsAndNoLink() {
        BlockPos pos = new BlockPos(364, 70, 364);
        BlockPos linked = new BlockPos(365, 70, 365);
        ComputerBlockEntity computer = computer(pos);
        computer.setThumbDriveId(UUID.randomUUID());
        // Loading an empty tag must clear the drive id that was set before, not leave it in place.
        computer.loadWithComponents(new CompoundTag(), RegistryAccess.EMPTY);
        assertNull(computer.getThumbDriveId());

        MonitorBlockEntity monitor = monitor(pos);
        monitor.setComputerPos(linked);
        monitor.setOffset(new Vector3f(1, 1, 1));
        monitor.setModelOffset(new Vector3f(1, 1, 1));
        monitor.setScreenSize(3f, 2f);
        // Every field set above is overwritten by the load: no link, zero offsets, and the default
        // 1.5 by 1.0 screen.
        monitor.loadWithComponents(new CompoundTag(), RegistryAccess.EMPTY);
        assertNull(monitor.getComputerPos());
        assertEquals(new Vector3f(), monitor.getOffset());
        assertEquals(new Vector3f(), monitor.getModelOffset());
        assertEquals(1.5f, monitor.getScreenWidth());
        assertEquals(1.0f, monitor.getScreenHeight());
    }

    @Test
    void serverChangesReachTheClientCopy() {
        BlockPos pos = new BlockPos(366, 70, 366);
        BlockPos linked = new BlockPos(367, 70, 367);
        TestGame.place(Craftcompute.MONITOR_ITEM.get(), pos, 0);
        MonitorBlockEntity server = (MonitorBlockEntity) TestGame.server().getBlockEntity(pos);
        MonitorBlockEntity client = (MonitorBlockEntity) TestGame.client().level.getBlockEntity(pos);
        // Each setter on the server copy must reach the client copy at once, since the asserts
        // follow with no wait.
        server.setComputerPos(linked);
        server.setRotationOffset(45f);
        server.setScreenSize(2f, 1.25f);
        // NORTH steps along negative z, so moving 0.5 from a zero offset gives (0, 0, -0.5).
        server.moveScreen(Direction.NORTH, 0.5f);
        assertEquals(linked, client.getComputerPos());
        assertEquals(45f, client.getRotationOffset());
        assertEquals(2f, client.getScreenWidth());
        assertEquals(1.25f, client.getScreenHeight());
        assertEquals(new Vector3f(0, 0, -0.5f), client.getOffset());
        // A null link must also be synced, clearing the client's position rather than keeping the
        // old one.
        server.setComputerPos(null);
        assertNull(client.getComputerPos());
    }
}
