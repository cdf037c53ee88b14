// Stand-in for NeoForge 21.1 (see README): a config specification built from its values (the mod defines none yet).
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }
}
