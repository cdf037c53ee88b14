/*
 * Checks the thumb drive item, whose identity is a UUID under DriveUUID in the stack's custom
 * data. The first use assigns that UUID and later uses only report it. A sneaking use on a
 * computer moves the drive into it, emptying the held stack and ejecting any drive already inside.
 * The tooltip shows either an initialise hint or the ID and storage, and chat is compared as the
 * messages added since a recorded count.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

class ThumbDriveTest extends TestGame {
    private static UUID id(ItemStack stack) {
        return stack.get(DataComponents.CUSTOM_DATA).copyTag().getUUID("DriveUUID");
    }

    /**
     * The short ID that messages and tooltips show: the first eight characters of the UUID's
     * string form.
     */
    private static String shortId(UUID id) {
        return id.toString().substring(0, 8);
    }

    /**
     * Recording the list size before an action and reading from that index isolates that action's
     * messages.
     */
    private static List<String> messagesSince(int from) {
        List<Component> messages = TestGame.player().getMessages();
        return messages.subList(from, messages.size()).stream().map(Component::getString).toList();
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void useGivesANewDriveAnIdOnceAndShowsItAfter() {
        ItemStack stack = new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get());
        int from = TestGame.player().getMessages().size();
        TestGame.use(stack, false);
        UUID id = id(stack);
        TestGame.use(stack, false);
        assertEquals(id, id(stack));
        assertEquals(List.of("Thumb drive initialized with ID: " + shortId(id), "Thumb drive ID: " + shortId(id)), messagesSince(from));
    }

    @Test
    void sneakingUseOnAComputerInsertsTheDriveEjectingTheOneInside() {
        BlockPos pos = new BlockPos(322, 70, 322);
        TestGame.place(Craftcompute.COMPUTER_ITEM.get(), pos, 0);
        ComputerBlockEntity computer = (ComputerBlockEntity) TestGame.server().getBlockEntity(pos);

        ItemStack first = new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get());
        int from = TestGame.player().getMessages().size();
        // This drive was never used, so inserting it also gives it its ID. That ID can still be
        // read from the stack after the stack has been emptied.
        assertEquals(InteractionResult.SUCCESS, TestGame.useOn(first, pos, true));
        assertTrue(first.isEmpty());
        UUID firstId = id(first);
        assertEquals(firstId, computer.getThumbDriveId());
        assertEquals(List.of("Inserted drive " + shortId(firstId)), messagesSince(from));

        ItemStack second = new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get());
        // The second drive is initialised first so its ID is known, and the count is taken
        // afterwards so its initialisation message is left out.
        TestGame.use(second, false);
        UUID secondId = id(second);
        from = TestGame.player().getMessages().size();
        TestGame.useOn(second, pos, true);
        assertTrue(second.isEmpty());
        assertEquals(secondId, computer.getThumbDriveId());
        // The drive already inside is reported as ejected before the new one is reported as
        // inserted.
        assertEquals(List.of("Ejected drive " + shortId(firstId), "Inserted drive " + shortId(secondId)), messagesSince(from));
    }

    @Test
    void tooltipShowsTheIdOnceInitialised() {
        String insert = "Shift+Right-click computer to insert/eject";
        List<String> uninitialised = List.of("Uninitialized - Right-click to initialize", insert);
        ItemStack stack = new ItemStack(Craftcompute.THUMB_DRIVE_ITEM.get());
        assertEquals(uninitialised, tooltip(stack));
        // Custom data that is present but empty reads as uninitialised, the same as having none.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        assertEquals(uninitialised, tooltip(stack));
        TestGame.use(stack, false);
        assertEquals(List.of("ID: " + shortId(id(stack)), "Storage: 5GB", insert), tooltip(stack));
    }
}
