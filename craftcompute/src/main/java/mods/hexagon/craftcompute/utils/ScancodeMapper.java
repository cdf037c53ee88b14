/*
 * Maps GLFW key codes to PC keyboard scancodes held in one static table, filled once by the static
 * block. getMakeCode gives the press code, getBreakCode derives the release code by setting bit
 * 0x80 on the low byte, and toJsArray turns either into a bracketed list of one or two hex bytes.
 * Extended keys are stored as a single int with 0xE0 in the high byte. Any key without an entry
 * gives 0 from both lookups.
 */
package mods.hexagon.craftcompute.utils;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class ScancodeMapper {
    /**
     * Values are either one byte or 0xE0 followed by one byte; no entry is 0, so 0 can mean no
     * mapping.
     */
    private static final Map<Integer, Integer> GL_TO_V86 = new HashMap<>();

    static {

        // One-byte codes follow the PC scancode set 1 layout, which numbers keys along each
        // keyboard row, for example Q W E R as 0x10 to 0x13.
        GL_TO_V86.put(GLFW.GLFW_KEY_ESCAPE, 0x01);

        GL_TO_V86.put(GLFW.GLFW_KEY_1, 0x02);
        GL_TO_V86.put(GLFW.GLFW_KEY_2, 0x03);
        GL_TO_V86.put(GLFW.GLFW_KEY_3, 0x04);
        GL_TO_V86.put(GLFW.GLFW_KEY_4, 0x05);
        GL_TO_V86.put(GLFW.GLFW_KEY_5, 0x06);
        GL_TO_V86.put(GLFW.GLFW_KEY_6, 0x07);
        GL_TO_V86.put(GLFW.GLFW_KEY_7, 0x08);
        GL_TO_V86.put(GLFW.GLFW_KEY_8, 0x09);
        GL_TO_V86.put(GLFW.GLFW_KEY_9, 0x0A);
        GL_TO_V86.put(GLFW.GLFW_KEY_0, 0x0B);
        GL_TO_V86.put(GLFW.GLFW_KEY_MINUS, 0x0C);
        GL_TO_V86.put(GLFW.GLFW_KEY_EQUAL, 0x0D);
        GL_TO_V86.put(GLFW.GLFW_KEY_BACKSPACE, 0x0E);
        GL_TO_V86.put(GLFW.GLFW_KEY_TAB, 0x0F);

        GL_TO_V86.put(GLFW.GLFW_KEY_Q, 0x10);
        GL_TO_V86.put(GLFW.GLFW_KEY_W, 0x11);
        GL_TO_V86.put(GLFW.GLFW_KEY_E, 0x12);
        GL_TO_V86.put(GLFW.GLFW_KEY_R, 0x13);
        GL_TO_V86.put(GLFW.GLFW_KEY_T, 0x14);
        GL_TO_V86.put(GLFW.GLFW_KEY_Y, 0x15);
        GL_TO_V86.put(GLFW.GLFW_KEY_U, 0x16);
        GL_TO_V86.put(GLFW.GLFW_KEY_I, 0x17);
        GL_TO_V86.put(GLFW.GLFW_KEY_O, 0x18);
        GL_TO_V86.put(GLFW.GLFW_KEY_P, 0x19);
        GL_TO_V86.put(GLFW.GLFW_KEY_LEFT_BRACKET, 0x1A);
        GL_TO_V86.put(GLFW.GLFW_KEY_RIGHT_BRACKET, 0x1B);
        GL_TO_V86.put(GLFW.GLFW_KEY_ENTER, 0x1C);
        GL_TO_V86.put(GLFW.GLFW_KEY_LEFT_CONTROL, 0x1D);

        GL_TO_V86.put(GLFW.GLFW_KEY_A, 0x1E);
        GL_TO_V86.put(GLFW.GLFW_KEY_S, 0x1F);
        GL_TO_V86.put(GLFW.GLFW_KEY_D, 0x20);
        GL_TO_V86.put(GLFW.GLFW_KEY_F, 0x21);
        GL_TO_V86.put(GLFW.GLFW_KEY_G, 0x22);
        GL_TO_V86.put(GLFW.GLFW_KEY_H, 0x23);
        GL_TO_V86.put(GLFW.GLFW_KEY_J, 0x24);
        GL_TO_V86.put(GLFW.GLFW_KEY_K, 0x25);
        GL_TO_V86.put(GLFW.GLFW_KEY_L, 0x26);
        GL_TO_V86.put(GLFW.GLFW_KEY_SEMICOLON, 0x27);
        GL_TO_V86.put(GLFW.GLFW_KEY_APOSTROPHE, 0x28);
        GL_TO_V86.put(GLFW.GLFW_KEY_GRAVE_ACCENT, 0x29);
        GL_TO_V86.put(GLFW.GLFW_KEY_LEFT_SHIFT, 0x2A);
        GL_TO_V86.put(GLFW.GLFW_KEY_BACKSLASH, 0x2B);

        GL_TO_V86.put(GLFW.GLFW_KEY_Z, 0x2C);
        GL_TO_V86.put(GLFW.GLFW_KEY_X, 0x2D);
        GL_TO_V86.put(GLFW.GLFW_KEY_C, 0x2E);
        GL_TO_V86.put(GLFW.GLFW_KEY_V, 0x2F);
        GL_TO_V86.put(GLFW.GLFW_KEY_B, 0x30);
        GL_TO_V86.put(GLFW.GLFW_KEY_N, 0x31);
        GL_TO_V86.put(GLFW.GLFW_KEY_M, 0x32);
        GL_TO_V86.put(GLFW.GLFW_KEY_COMMA, 0x33);
        GL_TO_V86.put(GLFW.GLFW_KEY_PERIOD, 0x34);
        GL_TO_V86.put(GLFW.GLFW_KEY_SLASH, 0x35);
        GL_TO_V86.put(GLFW.GLFW_KEY_RIGHT_SHIFT, 0x36);
        // Keypad multiply is a one-byte code here, unlike keypad divide, which is extended below.
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_MULTIPLY, 0x37);
        GL_TO_V86.put(GLFW.GLFW_KEY_LEFT_ALT, 0x38);
        GL_TO_V86.put(GLFW.GLFW_KEY_SPACE, 0x39);
        GL_TO_V86.put(GLFW.GLFW_KEY_CAPS_LOCK, 0x3A);

        GL_TO_V86.put(GLFW.GLFW_KEY_F1, 0x3B);
        GL_TO_V86.put(GLFW.GLFW_KEY_F2, 0x3C);
        GL_TO_V86.put(GLFW.GLFW_KEY_F3, 0x3D);
        GL_TO_V86.put(GLFW.GLFW_KEY_F4, 0x3E);
        GL_TO_V86.put(GLFW.GLFW_KEY_F5, 0x3F);
        GL_TO_V86.put(GLFW.GLFW_KEY_F6, 0x40);
        GL_TO_V86.put(GLFW.GLFW_KEY_F7, 0x41);
        GL_TO_V86.put(GLFW.GLFW_KEY_F8, 0x42);
        GL_TO_V86.put(GLFW.GLFW_KEY_F9, 0x43);
        GL_TO_V86.put(GLFW.GLFW_KEY_F10, 0x44);
        GL_TO_V86.put(GLFW.GLFW_KEY_NUM_LOCK, 0x45);
        GL_TO_V86.put(GLFW.GLFW_KEY_SCROLL_LOCK, 0x46);

        GL_TO_V86.put(GLFW.GLFW_KEY_KP_7, 0x47);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_8, 0x48);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_9, 0x49);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_SUBTRACT, 0x4A);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_4, 0x4B);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_5, 0x4C);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_6, 0x4D);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_ADD, 0x4E);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_1, 0x4F);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_2, 0x50);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_3, 0x51);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_0, 0x52);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_DECIMAL, 0x53);

        // F11 and F12 jump from F10's 0x44 to 0x57 and 0x58, past the lock and keypad codes in
        // between.
        GL_TO_V86.put(GLFW.GLFW_KEY_F11, 0x57);
        GL_TO_V86.put(GLFW.GLFW_KEY_F12, 0x58);
        
        // Extended keys carry the 0xE0 prefix in the high byte, so getBreakCode and toJsArray
        // treat them as two-byte codes.
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_ENTER, 0xE01C);
        GL_TO_V86.put(GLFW.GLFW_KEY_RIGHT_CONTROL, 0xE01D);
        GL_TO_V86.put(GLFW.GLFW_KEY_KP_DIVIDE, 0xE035);
        GL_TO_V86.put(GLFW.GLFW_KEY_RIGHT_ALT, 0xE038);
        GL_TO_V86.put(GLFW.GLFW_KEY_HOME, 0xE047);
        GL_TO_V86.put(GLFW.GLFW_KEY_UP, 0xE048);
        GL_TO_V86.put(GLFW.GLFW_KEY_PAGE_UP, 0xE049);
        GL_TO_V86.put(GLFW.GLFW_KEY_LEFT, 0xE04B);
        GL_TO_V86.put(GLFW.GLFW_KEY_RIGHT, 0xE04D);
        GL_TO_V86.put(GLFW.GLFW_KEY_END, 0xE04F);
        GL_TO_V86.put(GLFW.GLFW_KEY_DOWN, 0xE050);
        GL_TO_V86.put(GLFW.GLFW_KEY_PAGE_DOWN, 0xE051);
        GL_TO_V86.put(GLFW.GLFW_KEY_INSERT, 0xE052);
        GL_TO_V86.put(GLFW.GLFW_KEY_DELETE, 0xE053);
    }

    public static int getMakeCode(int glfwKey) {
        return GL_TO_V86.getOrDefault(glfwKey, 0);
    }

    public static int getBreakCode(int glfwKey) {
        int makeCode = getMakeCode(glfwKey);
        // Returning 0 early keeps unmapped keys at 0 instead of turning them into 0x80.
        if (makeCode == 0) return 0;
        
        // Extended (0xE0-prefixed) codes keep the prefix and set the break bit on the low byte
        if ((makeCode >> 8) == 0xE0) {
            // For example Up, 0xE048, keeps 0xE0 and sets 0x80 on 0x48, giving 0xE0C8.
            return 0xE000 | ((makeCode & 0xFF) | 0x80);
        }
        // For example A, 0x1E, becomes 0x9E.
        return makeCode | 0x80;
    }

    public static String toJsArray(int code) {
        // A two-byte code is split into the prefix and its low byte, so 0xE0C8 gives "[0xE0,
        // 0xC8]".
        if ((code >> 8) == 0xE0) {
            return String.format("[0xE0, 0x%02X]", code & 0xFF);
        }
        // %02X pads to two upper-case hex digits, so 0x0E gives "[0x0E]" and 0 gives "[0x00]".
        return String.format("[0x%02X]", code);
    }

}
