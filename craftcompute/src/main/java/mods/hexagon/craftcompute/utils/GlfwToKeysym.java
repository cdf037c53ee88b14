/*
 * Translates GLFW key codes into keysym values through one static table that the static block
 * fills once and getKeysym only reads. Letters are handled by arithmetic before the table is
 * consulted, and any key with no entry gives 0.
 */
package mods.hexagon.craftcompute.utils;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class GlfwToKeysym {
    private static final Map<Integer, Integer> MAP = new HashMap<>();

    static {

        // GLFW codes for space, digits and punctuation equal their ASCII characters, so this range
        // maps to itself; the uppercase letter codes 65 to 90 are also in range but never reached,
        // since getKeysym returns for them first.
        for (int i = 32; i <= 126; i++) {
            MAP.put(i, i);
        }

        MAP.put(GLFW.GLFW_KEY_ENTER, 0xFF0D);
        MAP.put(GLFW.GLFW_KEY_ESCAPE, 0xFF1B);
        MAP.put(GLFW.GLFW_KEY_BACKSPACE, 0xFF08);
        MAP.put(GLFW.GLFW_KEY_TAB, 0xFF09);
        MAP.put(GLFW.GLFW_KEY_INSERT, 0xFF63);
        MAP.put(GLFW.GLFW_KEY_DELETE, 0xFFFF);
        MAP.put(GLFW.GLFW_KEY_RIGHT, 0xFF53);
        MAP.put(GLFW.GLFW_KEY_LEFT, 0xFF51);
        MAP.put(GLFW.GLFW_KEY_DOWN, 0xFF54);
        MAP.put(GLFW.GLFW_KEY_UP, 0xFF52);
        MAP.put(GLFW.GLFW_KEY_PAGE_UP, 0xFF55);
        MAP.put(GLFW.GLFW_KEY_PAGE_DOWN, 0xFF56);
        MAP.put(GLFW.GLFW_KEY_HOME, 0xFF50);
        MAP.put(GLFW.GLFW_KEY_END, 0xFF57);
        MAP.put(GLFW.GLFW_KEY_CAPS_LOCK, 0xFFE5);
        MAP.put(GLFW.GLFW_KEY_PAUSE, 0xFF13);
        MAP.put(GLFW.GLFW_KEY_SCROLL_LOCK, 0xFF14);
        MAP.put(GLFW.GLFW_KEY_NUM_LOCK, 0xFF7F);
        MAP.put(GLFW.GLFW_KEY_PRINT_SCREEN, 0xFF61);

        // F1-F12
        for (int i = 0; i < 12; i++) {
            // F1 + i covers F1 to F12 in GLFW order, so F5 becomes 0xFFC2.
            MAP.put(GLFW.GLFW_KEY_F1 + i, 0xFFBE + i);
        }

        // F13-F25
        for (int i = 0; i < 13; i++) {
            // Continues the same scheme for F13 to F25, so F13 becomes 0xFFCA and F25 becomes
            // 0xFFD6.
            MAP.put(GLFW.GLFW_KEY_F13 + i, 0xFFCA + i);
        }

        MAP.put(GLFW.GLFW_KEY_LEFT_SHIFT, 0xFFE1);
        MAP.put(GLFW.GLFW_KEY_RIGHT_SHIFT, 0xFFE2);
        MAP.put(GLFW.GLFW_KEY_LEFT_CONTROL, 0xFFE3);
        MAP.put(GLFW.GLFW_KEY_RIGHT_CONTROL, 0xFFE4);
        MAP.put(GLFW.GLFW_KEY_LEFT_ALT, 0xFFE9);
        MAP.put(GLFW.GLFW_KEY_RIGHT_ALT, 0xFFEA);
        MAP.put(GLFW.GLFW_KEY_LEFT_SUPER, 0xFFEB);
        MAP.put(GLFW.GLFW_KEY_RIGHT_SUPER, 0xFFEC);

        // Keypad 0-9
        for (int i = 0; i < 10; i++) {
            // Keypad digits map in order, so KP_5 becomes 0xFFB5.
            MAP.put(GLFW.GLFW_KEY_KP_0 + i, 0xFFB0 + i);
        }
        MAP.put(GLFW.GLFW_KEY_KP_DIVIDE, 0xFFAF);
        MAP.put(GLFW.GLFW_KEY_KP_MULTIPLY, 0xFFAA);
        MAP.put(GLFW.GLFW_KEY_KP_SUBTRACT, 0xFFAD);
        MAP.put(GLFW.GLFW_KEY_KP_ADD, 0xFFAB);
        MAP.put(GLFW.GLFW_KEY_KP_ENTER, 0xFF8D);
        MAP.put(GLFW.GLFW_KEY_KP_DECIMAL, 0xFFAE);
    }

    public static int getKeysym(int glfwKey) {

        // Letters map to their lowercase keysyms
        if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) {
            // GLFW_KEY_A is 65, so A returns 97, the lowercase a; the result never depends on
            // Shift.
            return glfwKey + 32;
        }

        // Unmapped keys return 0, a value that no entry in the table holds.
        return MAP.getOrDefault(glfwKey, 0);
    }
}
