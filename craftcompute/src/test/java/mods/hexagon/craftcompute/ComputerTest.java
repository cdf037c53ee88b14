/*
 * Exercises the computer block in the running game in three ways. It checks the placement state on
 * both sides, opening the screen by use and closing it with Escape, and forwarding screen input to
 * a VNC server. The input test points the client computer at an RfbRecorder through onVmReady. It
 * then reads back the recorded key events as {keysym, down} arrays and pointer events as {button
 * mask, x, y} arrays. Each test uses its own block position.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.blocks.ComputerBlock;
import mods.hexagon.craftcompute.screens.ComputerScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ComputerTest extends TestGame {
    @Test
    void placedComputerFacesThePlayer() {
        BlockPos pos = new BlockPos(200, 64, 200);
        // The float argument is the placement rotation; with 90, FACING must come out EAST on the
        // server level and the client level alike.
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), pos, 90f);
        for (Level level : List.of(TestGame.server(), TestGame.client().level)) {
            assertEquals(Direction.EAST, level.getBlockState(pos).getValue(ComputerBlock.FACING));
            assertInstanceOf(ComputerBlockEntity.class, level.getBlockEntity(pos));
        }
        TestGame.server().removeBlock(pos, false);
    }

    @Test
    void eachUseOpensTheScreenAndEscapeClosesIt() {
        BlockPos pos = new BlockPos(201, 64, 200);
        ComputerBlockEntity computer = TestGame.clientComputer(pos);
        // Runs twice to show the screen can be reopened after Escape has closed it.
        for (int i = 0; i < 2; i++) {
            TestGame.useOn(ItemStack.EMPTY, pos, false);
            ComputerScreen screen = assertInstanceOf(ComputerScreen.class, TestGame.client().screen);
            assertTrue(computer.isCapturingInput());
            screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            assertNull(TestGame.client().screen);
        }
    }

    @Test
    void screenSendsKeysAndMouseToDisplayZero() throws Exception {
        BlockPos pos = new BlockPos(202, 64, 200);
        ComputerBlockEntity computer = TestGame.clientComputer(pos);
        try (RfbRecorder vnc = new RfbRecorder()) {
            // One monitor and one port wire display 0 to the recorder, and the wait holds until
            // the recorder reports the session ready.
            computer.onVmReady(1, new int[] {vnc.port()});
            TestGame.await(vnc::ready, 10_000, "the VNC session");
            TestGame.useOn(ItemStack.EMPTY, pos, false);
            ComputerScreen screen = assertInstanceOf(ComputerScreen.class, TestGame.client().screen);

            screen.keyPressed(GLFW.GLFW_KEY_A, 0, 0);
            // A second press of a key that is still held sends no new event, so only one down
            // event for a is expected.
            screen.keyPressed(GLFW.GLFW_KEY_A, 0, 0);
            screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
            screen.mouseClicked(screen.width / 2.0, screen.height / 2.0, 0);
            screen.mouseScrolled(0, 0, 0, 1);
            // Escape closes the screen without being forwarded, and closing releases the keys
            // still held, a and Return, which gives the two up events.
            screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);

            TestGame.await(() -> vnc.keys.size() == 4 && vnc.pointers.size() == 4, 5_000, "the input events");
            // 0x61 is the RFB keysym for a and 0xFF0D the one for Return, each sent with down flag
            // 1.
            assertArrayEquals(new int[] {0x61, 1}, vnc.keys.get(0));
            assertArrayEquals(new int[] {0xFF0D, 1}, vnc.keys.get(1));
            // The order of the two releases is not fixed, so they are compared as a set.
            Set<Integer> released = vnc.keys.subList(2, 4).stream().filter(key -> key[1] == 0).map(key -> key[0]).collect(Collectors.toSet());
            assertEquals(Set.of(0x61, 0xFF0D), released);
            // The centre click first moves the pointer with no button, then presses button 1 at
            // the same point, 640 by 384 in VNC coordinates.
            assertArrayEquals(new int[] {0, 640, 384}, vnc.pointers.get(0));
            assertArrayEquals(new int[] {1, 640, 384}, vnc.pointers.get(1));
            // Scrolling up is sent as bit 8 of the button mask, set in one event and cleared in
            // the next.
            assertEquals(8, vnc.pointers.get(2)[0] & 8);
            assertEquals(0, vnc.pointers.get(3)[0] & 8);
        }
    }
}
