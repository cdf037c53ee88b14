/*
 * Provides a paper item whose stack keeps its content in the CUSTOM_DATA component, under the keys
 * textContent, pdfData or imageData; PDF and image bytes are stored as Base64 strings. Every
 * static setter copies the current tag, adds one key and stores a new CustomData, so other keys
 * are left in place. The getters return "" or an empty array when a key is missing. A plain
 * right-click on the client opens PrintedPaperScreen for the stack. A shift-right-click on a
 * computer records that computer's position in the stack on the server. The tooltip reports only
 * the first content key it finds, checking them in the order text, PDF, image.
 */
package mods.hexagon.craftcompute.items;

import java.util.Base64;
import java.util.List;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.screens.PrintedPaperScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class PrintedPaperItem extends Item {
    
    public PrintedPaperItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        
        // This branch runs only on the client, where Minecraft.getInstance() is available. On the
        // server, a non-shift click fails the next condition, which needs shift, and falls through
        // to super.useOn.
        if (player != null && !player.isShiftKeyDown() && level.isClientSide) {
            ItemStack stack = context.getItemInHand();
            // Open the paper view screen
            Minecraft.getInstance().setScreen(new PrintedPaperScreen(stack));
            // sidedSuccess(true) yields the client-side success result; the server does no work
            // for this click.
            return InteractionResult.sidedSuccess(true);
        } else if (player != null && player.isShiftKeyDown() && level.getBlockEntity(context.getClickedPos()) instanceof ComputerBlockEntity be) {
            // Link paper to computer
            if (level.isClientSide) {
                // On the client, a shift-click on a computer only reports success; the tag is
                // written in the server-side pass of this same branch.
                return InteractionResult.SUCCESS;
            }
            
            ItemStack stack = context.getItemInHand();
            // getOrDefault with EMPTY lets a blank paper start from an empty tag. copyTag returns
            // a separate tag, so the edit only takes effect when it is set back below.
            CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            
            // Store computer position in paper
            tag.putLong("ComputerPos", context.getClickedPos().asLong());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            
            player.displayClientMessage(Component.literal("Paper linked to computer"), true);
            return InteractionResult.CONSUME;
        }
        
        // Reached when there is no player, or on a shift-click at a block without a
        // ComputerBlockEntity, or on a non-shift click on the server.
        return super.useOn(context);
    }
    
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            
            if (tag.contains("textContent")) {
                String content = tag.getString("textContent");
                // Text longer than 20 characters shows its first 17 plus "...", so the tooltip is
                // always at most 20 characters: a 25-character text shows 17 characters and the
                // dots, while a 20-character text is shown whole.
                if (content.length() > 20) {
                    tooltip.add(Component.literal("Text: " + content.substring(0, 17) + "..."));
                } else {
                    tooltip.add(Component.literal("Text: " + content));
                }
            } else if (tag.contains("pdfData")) {
                tooltip.add(Component.literal("PDF Document"));
            } else if (tag.contains("imageData")) {
                tooltip.add(Component.literal("Image File"));
            } else {
                tooltip.add(Component.literal("Empty Paper"));
            }
        } else {
            tooltip.add(Component.literal("Empty Paper"));
        }
        
        // These two hint lines are appended in every case, after the content line.
        tooltip.add(Component.literal("Shift+Right-click computer to link"));
        tooltip.add(Component.literal("Hold to view content"));
    }
    
    /**
     * Sets text content on the paper
     */
    public static void setTextContent(ItemStack stack, String text) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // Other content keys are not removed, so setting text on a paper that already holds
        // pdfData keeps both, and the tooltip then shows the text.
        tag.putString("textContent", text);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Sets PDF data on the paper
     */
    public static void setPdfData(ItemStack stack, byte[] pdfBytes) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putString("pdfData", Base64.getEncoder().encodeToString(pdfBytes));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Sets image data on the paper
     */
    public static void setImageData(ItemStack stack, byte[] imageData) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putString("imageData", Base64.getEncoder().encodeToString(imageData));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Gets text content from the paper
     */
    public static String getTextContent(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("textContent")) {
                return tag.getString("textContent");
            }
        }
        // A missing component or key gives an empty string rather than null.
        return "";
    }
    
    /**
     * Gets PDF data from the paper
     */
    public static byte[] getPdfData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("pdfData")) {
                try {
                    // Malformed Base64 makes decode throw IllegalArgumentException, which is
                    // caught here. A corrupt value and a missing key therefore both give an empty
                    // array.
                    return Base64.getDecoder().decode(tag.getString("pdfData"));
                } catch (Exception e) {
                    return new byte[0];
                }
            }
        }
        return new byte[0];
    }
    
    /**
     * Gets image data from the paper
     */
    public static byte[] getImageData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("imageData")) {
                try {
                    // As with the PDF data, undecodable image text yields an empty array instead
                    // of an exception.
                    return Base64.getDecoder().decode(tag.getString("imageData"));
                } catch (Exception e) {
                    return new byte[0];
                }
            }
        }
        return new byte[0];
    }
}
