/*
 * Checks how GLFW key codes map to keyboard make and break scancodes and to JavaScript array text.
 */
package mods.hexagon.craftcompute.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScancodeMapperTest {
    @Test
    void makeAndBreakCodes() {
        assertEquals(0x1E, ScancodeMapper.getMakeCode(GLFW.GLFW_KEY_A));
        // A break code sets bit 0x80 of the last byte: 0x1E gives 0x9E, and extended 0xE01C gives
        // 0xE09C.
        assertEquals(0x9E, ScancodeMapper.getBreakCode(GLFW.GLFW_KEY_A));
        assertEquals(0xE01C, ScancodeMapper.getMakeCode(GLFW.GLFW_KEY_KP_ENTER));
        assertEquals(0xE09C, ScancodeMapper.getBreakCode(GLFW.GLFW_KEY_KP_ENTER));
        // A key with no mapping gives 0 for both codes.
        assertEquals(0, ScancodeMapper.getMakeCode(GLFW.GLFW_KEY_F13));
        assertEquals(0, ScancodeMapper.getBreakCode(GLFW.GLFW_KEY_F13));
    }

    @Test
    void jsArrayLiterals() {
        assertEquals("[0x1E]", ScancodeMapper.toJsArray(0x1E));
        // A two-byte code is split into high byte then low byte.
        assertEquals("[0xE0, 0x48]", ScancodeMapper.toJsArray(0xE048));
    }
}
