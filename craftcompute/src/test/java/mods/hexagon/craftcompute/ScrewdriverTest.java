/*
 * Checks the screwdriver item, whose mode index 0 to 5 is kept under SelectedMode in the stack's
 * custom data. A sneaking use in the air steps the mode and names it in chat. A use on a monitor
 * or flatscreen runs the stored mode on that block entity and reports "Executed: ...", while the
 * other uses tested pass without a message. Messages are read back from the client player's list.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mods.hexagon.craftcompute.blockentities.MonitorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ScrewdriverTest extends TestGame {
    /**
     * Mode numbers are zero-based here: mode 0 is named "Mode 1: Cycle Display" and mode 5 "Mode
     * 6: Reset".
     */
    private static ItemStack screwdriver(int mode) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("SelectedMode", mode);
        ItemStack stack = new ItemStack(Craftcompute.SCREWDRIVER_ITEM.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static String lastMessage() {
        List<Component> messages = TestGame.player().getMessages();
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void sneakingUseInTheAirStepsTheModeAndNamesIt() {
        ItemStack stack = new ItemStack(Craftcompute.SCREWDRIVER_ITEM.get());
        // Names in stepping order from mode 0: the first use shows Mode 2, and the sixth wraps
        // back to Mode 1.
        List<String> names = List.of("Mode 2: Rotate +11.25°", "Mode 3: Move Screen", "Mode 4: Size +",
                "Mode 5: Size -", "Mode 6: Reset", "Mode 1: Cycle Display");
        for (int i = 0; i < 6; i++) {
            TestGame.use(stack, true);
            // After the (i + 1)th use the stored mode is (i + 1) % 6, so the sixth use stores 0.
            assertEquals((i + 1) % 6, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("SelectedMode"));
            assertEquals("Screwdriver: " + names.get(i), lastMessage());
        }
        int shown = TestGame.player().getMessages().size();
        // Without sneaking, use in the air returns PASS and adds no chat message.
        assertEquals(InteractionResult.PASS, TestGame.use(screwdriver(2), false));
        assertEquals(shown, TestGame.player().getMessages().size());
    }

    @Test
    void useOnAMonitorOrFlatscreenRunsTheStoredMode() {
        BlockPos pos = new BlockPos(301, 70, 301);
        BlockPos flatPos = new BlockPos(302, 70, 302);
        BlockPos computerPos = new BlockPos(303, 70, 303);
        TestGame.place(Craftcompute.MONITOR_ITEM.get(), pos, 0);
        TestGame.place(Craftcompute.FLATSCREEN_ITEM.get(), flatPos, 0);
        MonitorBlockEntity monitor = (MonitorBlockEntity) TestGame.server().getBlockEntity(pos);
        MonitorBlockEntity flat = (MonitorBlockEntity) TestGame.server().getBlockEntity(flatPos);
        monitor.setComputerPos(computerPos);
        // The monitor's own selected mode is set to 3 so the reset below can show it is kept.
        monitor.setSelectedMode(3);

        assertEquals(InteractionResult.SUCCESS, TestGame.useOn(screwdriver(0), pos, false));
        assertEquals("Executed: Mode 1: Cycle Display", lastMessage());
        TestGame.useOn(screwdriver(1), pos, false);
        TestGame.useOn(screwdriver(1), pos, false);
        // Each rotate use adds 11.25 degrees, so two uses give 22.5.
        assertEquals(22.5f, monitor.getRotationOffset());
        assertEquals("Executed: Mode 2: Rotate +11.25°", lastMessage());

        TestGame.useOn(screwdriver(2), pos, false);
        // On a monitor, Move Screen raises the model offset by one pixel (1/16 of a block) and
        // leaves the screen offset alone. On a flatscreen it is the screen offset that moves.
        assertEquals(new Vector3f(0, 1 / 16f, 0), monitor.getModelOffset());
        assertEquals(new Vector3f(), monitor.getOffset());
        TestGame.useOn(screwdriver(2), flatPos, false);
        assertEquals(new Vector3f(0, 1 / 16f, 0), flat.getOffset());
        assertEquals(new Vector3f(), flat.getModelOffset());

        TestGame.useOn(screwdriver(3), pos, false);
        // Size + grows the default 1.5 by 1.0 screen by 0.1 on each side to 1.6 by 1.1, and Size -
        // takes it back.
        assertEquals(1.6f, monitor.getScreenWidth(), 1e-5f);
        assertEquals(1.1f, monitor.getScreenHeight(), 1e-5f);
        TestGame.useOn(screwdriver(4), pos, false);
        assertEquals(1.5f, monitor.getScreenWidth(), 1e-5f);
        assertEquals(1.0f, monitor.getScreenHeight(), 1e-5f);
        for (int i = 0; i < 15; i++) {
            TestGame.useOn(screwdriver(4), pos, false);
        }
        // Fifteen more shrinks from 1.5 by 1.0 would reach 0.0 by -0.5, but the size stops at 0.3
        // by 0.2.
        assertEquals(0.3f, monitor.getScreenWidth());
        assertEquals(0.2f, monitor.getScreenHeight());

        TestGame.useOn(screwdriver(5), pos, false);
        assertEquals("Executed: Mode 6: Reset", lastMessage());
        assertEquals(1.5f, monitor.getScreenWidth());
        assertEquals(1.0f, monitor.getScreenHeight());
        assertEquals(0f, monitor.getRotationOffset());
        assertEquals(new Vector3f(), monitor.getModelOffset());
        // Reset restores size, rotation and model offset but keeps the selected mode and the link
        // to the computer.
        assertEquals(3, monitor.getSelectedMode());
        assertEquals(computerPos, monitor.getComputerPos());
        TestGame.useOn(screwdriver(5), flatPos, false);
        assertEquals(new Vector3f(), flat.getOffset());
    }

    @Test
    void useOnAnyOtherBlockPasses() {
        BlockPos pos = new BlockPos(305, 70, 305);
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), pos, 0);
        int shown = TestGame.player().getMessages().size();
        // Even with a stored mode, a sneaking use on a computer passes and shows nothing.
        assertEquals(InteractionResult.PASS, TestGame.useOn(screwdriver(1), pos, true));
        assertEquals(shown, TestGame.player().getMessages().size());
    }
}
