/*
 * Checks that a linker used on a computer and then on a monitor stores the computer's position in
 * the monitor, on the server and in the client copy. It also checks that a fresh linker used
 * straight on a monitor links nothing.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LinkerTest extends TestGame {
    /**
     * Places a monitor and returns its server-side block entity for direct inspection.
     */
    private static MonitorBlockEntity serverMonitor(BlockPos pos) {
        TestGame.place(Craftcompute.MONITOR_ITEM.get(), pos, 0f);
        return (MonitorBlockEntity) TestGame.server().getBlockEntity(pos);
    }

    @Test
    void linkerLinksAMonitorToTheComputerItWasUsedOn() {
        BlockPos computer = new BlockPos(210, 64, 210);
        BlockPos monitor = new BlockPos(211, 64, 210);
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), computer, 0f);
        MonitorBlockEntity serverMonitor = serverMonitor(monitor);
        ItemStack linker = new ItemStack(Craftcompute.LINKER_ITEM.get());

        // The same stack is used for both clicks, so whatever the first use records on it is what
        // the second use applies.
        TestGame.useOn(linker, computer, true);
        TestGame.useOn(linker, monitor, false);

        assertEquals(computer, serverMonitor.getComputerPos());
        assertEquals(computer, ((MonitorBlockEntity) TestGame.client().level.getBlockEntity(monitor)).getComputerPos());
        TestGame.server().removeBlock(computer, false);
    }

    @Test
    void emptyLinkerLeavesTheMonitorUnlinked() {
        BlockPos monitor = new BlockPos(212, 64, 210);
        MonitorBlockEntity serverMonitor = serverMonitor(monitor);
        TestGame.useOn(new ItemStack(Craftcompute.LINKER_ITEM.get()), monitor, false);
        // With no computer recorded on the stack, the monitor's link stays null.
        assertNull(serverMonitor.getComputerPos());
    }
}
